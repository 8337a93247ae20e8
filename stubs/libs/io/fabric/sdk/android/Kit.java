// Stand-in for the Fabric SDK (not served): the base type of a kit registered with Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
