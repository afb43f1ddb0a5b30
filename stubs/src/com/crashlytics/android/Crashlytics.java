/*
 * Stand-in for Crashlytics, which is not served for this app's support-library build: the
 * crash-reporting service is not rebuilt, the kit does nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
