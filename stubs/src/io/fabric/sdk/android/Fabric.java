/*
 * Stand-in for the Fabric SDK, which is not served for this app's support-library build: the
 * crash-reporting service is not rebuilt, calls do nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
