// Stand-in for io.fabric.sdk.android.Kit (Fabric): the common type of the kits Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
