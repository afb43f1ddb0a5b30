/*
 * Stand-in for the Fabric SDK's kit type (see Fabric): the crash-reporting service is not
 * rebuilt.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
