// Stand-in for the Baidu Mobads SDK (not served here): native ad requests. makeRequest answers on
// the main looper with one ad built from the ad place id, or onNativeFail for an empty id.
// No network.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNative {

    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adPlaceId == null || adPlaceId.length() == 0) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                    return;
                }
                List<NativeResponse> responses = new ArrayList<>();
                responses.add(new NativeResponse(adPlaceId));
                listener.onNativeLoad(responses);
            }
        });
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
