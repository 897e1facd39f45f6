// Stand-in for the Tencent iLive SDK (not served here): the SDK entry. There is no AV engine here; after
// initSdk it hands out an AV context whose video control accepts external capture. initSdk starts the IM SDK
// (TIMManager) in the app, as iLive does.
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.TIMManager;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

public class ILiveSDK {

    private static final ILiveSDK sInstance = new ILiveSDK();

    private volatile AVContext avContext;

    public static ILiveSDK getInstance() {
        return sInstance;
    }

    /** Starts the SDK and the IM SDK for the given app; the AV context exists from then on. */
    public void initSdk(Context context, int sdkAppId, int accountType) {
        TIMManager.getInstance().init(context);
        if (avContext == null) {
            avContext = new AVContext();
        }
    }

    /** Null until initSdk. */
    public AVContext getAVContext() {
        return avContext;
    }

    /** Null until initSdk. */
    public AVVideoCtrl getAvVideoCtrl() {
        AVContext context = avContext;
        return context == null ? null : context.getVideoCtrl();
    }
}
