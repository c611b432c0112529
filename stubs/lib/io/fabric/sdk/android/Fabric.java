// Stand-in for Fabric, which starts the Crashlytics crash-reporting service (no registry serves it).
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts crash-reporting kits. Nothing is started.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
