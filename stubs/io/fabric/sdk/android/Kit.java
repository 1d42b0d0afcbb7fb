// Stand-in for Fabric's kit base class (crash reporting service, not reachable here).
package io.fabric.sdk.android;

public abstract class Kit {
}
