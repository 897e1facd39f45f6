// Stand-in for the Pangle ad SDK (not served here): makes the loader for a context.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The stand-in needs no runtime permission, so nothing is asked. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
