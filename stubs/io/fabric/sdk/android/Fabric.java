package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting SDK's starter: starting it with its kits does nothing else (no
 * crash report leaves this machine).
 */
public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
