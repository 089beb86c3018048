// Stand-in for the Fabric SDK (a crash-report service): a kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
