/*
 * Loads adCount INFORMATION-type native ads through the client and counts every answer. Each ad
 * that loads is wrapped in a NativeUnifiedAd tied to adSource. After the last answer, the listener
 * receives the list. If none loaded, it gets the joined failure messages instead. release also
 * releases every wrapped ad before clearing the list.
 */
package cn.ixdania.admobgensdk.admob.nativead2;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.admob.fullscreen.NativeUnifiedAd;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流
 */

public class NativeUnifiedAdLoader implements AdLoadListener {
    public final long requestId;
    public final int adCount;
    public int loadedCount = 0;
    public List<IADMobGenNativeUnifiedAd> ads = new ArrayList<>();
    public ADMobGenNativeUnifiedListener listener;
    public IAdmobileAdClient adClient;
    /**
     * Each failure appends its message and a semicolon. For example, failures "a" then "b" give
     * "a;b;".
     */
    public String errorMessages = "";
    public IADMobGenAd adSource;

    public NativeUnifiedAdLoader(IADMobGenAd adSource, long requestID, int adCount, IAdmobileAdClient adClient, ADMobGenNativeUnifiedListener listener) {
        super();
        this.adSource = adSource;
        this.requestId = requestID;
        this.adCount = adCount;
        this.adClient = adClient;
        this.listener = listener;
    }

    public void loadAds(int maxkLoadedCount) {
        // A bad count or missing client fails immediately with no request sent.
        if (adCount <= 0 || null == adClient) {
            notifyFailed("获取第三方平台广告时出现异常");
            return;
        }
        for (int i = 0; i < adCount; ++i) {
            // The type is always INFORMATION here. Only the maxkLoadedCount == 1 flag varies.
            adClient.loadAd(maxkLoadedCount == 1, "INFORMATION", this);
        }
    }

    @Override
    public void onFailed(String msg) {
        errorMessages += msg + ";";
        // Counted like a success, so a failed request still lets the batch finish.
        addAd(null);
    }

    @Override
    public void onSuccess(IAdmNativeAd ad) {
        addAd(ad);
    }

    private void addAd(IAdmNativeAd ad) {
        if (null != ad && null != ads) {
            ads.add(new NativeUnifiedAd(adSource, requestId, ad, listener));
        }
        loadedCount++;
        if (loadedCount >= adCount && null != listener) {
            if (null != ads && ads.size() > 0) {
                listener.onADReceiv(ads);
            } else {
                // The generic empty-data message is used only when no failure message was
                // recorded, for example when every success carried a null ad.
                notifyFailed(TextUtils.isEmpty(errorMessages) ? "广告数据为空" : errorMessages);
            }
        }
    }

    private void notifyFailed(String errMsg) {
        if (null != listener) {
            listener.onADFailed(errMsg);
        }
    }

    public void release() {
        // With the listener gone, answers that arrive later are counted but not reported.
        adSource = null;
        adClient = null;
        //回调置空
        listener = null;
        // An exception from any ad's release ends the loop and skips the clear. The exception is
        // only printed.
        try{
            for(int i = 0; i < ads.size();i++){
                IADMobGenNativeUnifiedAd ad = ads.get(i);
                if(null != ad && ad instanceof NativeUnifiedAd){
                    ((NativeUnifiedAd)ad).release();
                }
            }
            ads.clear();
        }catch (Exception ex){
            ex.printStackTrace();
        }


    }

}
