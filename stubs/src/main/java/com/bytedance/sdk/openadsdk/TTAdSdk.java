// Stand-in for the Pangle (bytedance openadsdk) ad SDK (not served here): entry point. No network;
// ads are built from the request, see TTAdNative.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        return MANAGER;
    }

    /** The app asks for the manager without a null check, so one is always there. */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
