package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting SDK's starter: it starts the kits it is given, and does nothing
 * else (no crash report leaves this machine).
 */
public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
