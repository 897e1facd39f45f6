/*
 * Fetches one native ad from a given endpoint and reports it through an AdLoadListener. request
 * checks SDK state and then either sends a GET with the shared parameters or builds a signed,
 * hybrid-encrypted POST body. The HTTP callback passes non-empty responses to handleResponse,
 * which parses and validates them. Every outcome goes through deliver, which stays silent once
 * release has run, so release should be the last call on an instance.
 */
package zalverio.library.core.loader;

import zalverio.library.ad.IAdHttp;
import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.http.HttpManager;
import zalverio.library.common.AdParams;
import zalverio.library.common.SignHelper;
import zalverio.library.config.SdkConfig;
import zalverio.library.loader.nativead.NativeAd;
import zalverio.library.util.AdParser;
import zalverio.library.util.crypto.HybridEncryptor;

import android.text.TextUtils;
import android.util.Base64;

import com.ciba.common.iinterface.IExtFunction;
import com.ciba.http.listener.SimpleHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告请求器
 *
 */

public class AdRequester {

    /**
     * Set by release; after that, deliver drops the results of requests still in flight.
     */
    public boolean released;
    public IAdHttp http;

    public AdRequester() {
        this.http = HttpManager.getInstance().getHttp();
    }

    public void request(final String url,
                        final boolean isVideo,
                        final boolean isFullVideo,
                        final AdLoadListener listener) {
        // This early failure reaches the listener synchronously, on the caller's thread.
        if (!SdkConfig.getInstance().isEnabled() || http == null || url == null) {
            deliver(listener, null, false, "Acme未初始化或参数异常");
            return;
        }
        SimpleHttpListener httpListener = new SimpleHttpListener() {
            @Override
            public void onRequestSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    deliver(listener, null, false, "Acme广告数据为空");
                } else {
                    handleResponse(response, isVideo, isFullVideo, listener);
                }
            }

            @Override
            public void onRequestFailed(int i, String s) {
                deliver(listener, null, false, s);
            }
        };

        // Only this host family takes the unencrypted GET path; every other URL gets the signed,
        // encrypted POST.
        if (url.startsWith("http://a.kitchen.example")){
            http.getAd(SdkConfig.getInstance().rebase(url), AdParams.getInstance().getParams(),httpListener);
        }else {
            // appid, ts and sign are put into the map that AdParams returns, and that map is then
            // serialized whole.
            Map<String, String> params = AdParams.getInstance().getParams();
            Map<String, String> postParams = new HashMap<>(2);
            boolean isEncrypted = false;
            try {
                long ts = System.currentTimeMillis();
                params.put("appid", AdParams.getInstance().getAppId());
                params.put("ts", ts + "");
                IExtFunction sign = SignHelper.getInstance().getFunction();
                // Without a sign function an empty signature is sent instead of failing the
                // request.
                String signStr = "";
                if (sign != null) {
                    // The signature is the MD5 of the millisecond timestamp text followed by the
                    // secret, so it matches the ts value sent alongside it.
                    signStr = sign.md5(ts + AdParams.getInstance().getSecret());
                }
                params.put("sign", signStr);
                // The parameters go to JSON, then UTF-8 bytes, then single-line Base64, before
                // encryption; a null result means encryption produced nothing.
                JSONObject jsonObject = HybridEncryptor.encryptPayload(
                        Base64.encodeToString(new JSONObject(params).toString().getBytes("utf-8"), Base64.NO_WRAP));
                if (jsonObject != null){
                    isEncrypted = true;
                    // The posted body has exactly two fields: the version marker "2" and the
                    // encrypted JSON, Base64-encoded once more.
                    postParams.put("v","2");
                    postParams.put("json",Base64.encodeToString(jsonObject.toString().getBytes("utf-8"),Base64.NO_WRAP));
                }
            }catch (Exception e){
                e.printStackTrace();
                isEncrypted = false;
            }
            // An encryption failure or any exception above aborts with a failure instead of
            // posting the parameters unencrypted.
            if (!isEncrypted || postParams.isEmpty()){
                deliver(listener,null,false,"Acme广告参数准备时发生异常");
                return;
            }
            http.post(SdkConfig.getInstance().rebase(url), postParams, httpListener);
        }
    }

    /**
     * Success is reported only when both the flag and the data are present; otherwise onFailed
     * receives msg, which may be null.
     */
    private void deliver(AdLoadListener listener, NativeAd adData, boolean success, String msg) {
        if (listener != null && !released) {
            if (success && adData != null) {
                listener.onSuccess(adData);
            } else {
                listener.onFailed(msg);
            }
        }
    }

    private void handleResponse(String response, boolean isVideo, boolean isFullVideo, AdLoadListener listener) {
        NativeAd data = AdParser.parse(response, isVideo, isFullVideo);
        if (data != null) {
            // The ad is rejected only when every text field and all three URL lists are empty; any
            // single non-empty one is enough for success. The failure message carries the raw
            // response.
            if (TextUtils.isEmpty(data.getTitle()) && TextUtils.isEmpty(data.getContent())
                    && TextUtils.isEmpty(data.getImageUrl()) && TextUtils.isEmpty(data.getAdId())
                    && TextUtils.isEmpty(data.getAdLogo()) && data.isListEmpty(data.getClickUrls())
                    && data.isListEmpty(data.getExposureUrls()) && data.isListEmpty(data.getVideoUrls())) {
                deliver(listener, null, false, "无效的广告数据 : " + response);
            } else {
                deliver(listener, data, true, null);
            }
        } else {
            deliver(listener, null, false, "广告数据解析异常");
        }
    }

    /**
     * Cancels pending calls and drops http, so a later request fails at the null check instead of
     * sending.
     */
    public void release() {
        released = true;
        if (http != null) {
            http.cancelAll();
            http = null;
        }
    }
}
