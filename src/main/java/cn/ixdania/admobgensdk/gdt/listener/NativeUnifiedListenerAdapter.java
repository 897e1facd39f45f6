/*
 * Turns a GDT native unified ad load into a list of GdtNativeUnifiedAd wrappers for an
 * ADMobGenNativeUnifiedListener. Each non-null NativeUnifiedADData is wrapped with the listener
 * and the activity and appended to the ads list. The whole list is then delivered in one
 * onADReceiv call. Failures are reported once and then clear the listener. The adapter owns the
 * wrappers: release() releases and clears them, and resumeAll() resumes each wrapped ad's data.
 */
package cn.ixdania.admobgensdk.gdt.listener;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;
import cn.ixdania.admobgensdk.gdt.ad.GdtNativeUnifiedAd;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通原生广告回调类
 */
public class NativeUnifiedListenerAdapter implements NativeADUnifiedListener {

    public ADMobGenNativeUnifiedListener listener;

    /**
     * Only release() clears this list, so a second onADLoaded delivers the earlier wrappers again
     * together with the new ones.
     */
    public List<IADMobGenNativeUnifiedAd> ads = new ArrayList<>();

    public Activity activity;

    public NativeUnifiedListenerAdapter(ADMobGenNativeUnifiedListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // A null or empty result is reported as a failure rather than as an empty receipt.
        if (list == null || list.isEmpty()) {
            notifyFail("广告数据为空");
        } else {
            if (hasListener()) {
                // Once release() has cleared the activity, a load delivers nothing, not even a
                // failure.
                if (activity != null && ads != null) {
                    for(int i = 0 ; i < list.size() ; i++){
                        NativeUnifiedADData ad = list.get(i);
                        if(ad != null){
                            GdtNativeUnifiedAd unifiedAd = new GdtNativeUnifiedAd(ad, listener, activity);
                            ads.add(unifiedAd);
                        }
                    }
                    // The SDK's list is emptied after wrapping, so only the wrappers in ads stay
                    // referenced.
                    list.clear();
                    listener.onADReceiv(ads);
                }
            }
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Here the code and the message are separated by " , ", so code 100 with text "x" gives
        // "100 , x".
        notifyFail(adError.getErrorCode() + " , " + adError.getErrorMsg());
    }

    private void notifyFail(String msg) {
        if (hasListener()) {
            listener.onADFailed(msg);
            listener = null;
        }
    }

    private boolean hasListener() {
        return listener != null;
    }

    public void release() {
        listener = null;
        activity = null;
        try{
            if(ads != null && ads.size() > 0){
                for(int i = 0 ; i < ads.size() ; i ++){
                    // The cast holds because onADLoaded adds only GdtNativeUnifiedAd instances.
                    // Any exception during the loop is printed, and the list is then left
                    // uncleared.
                    GdtNativeUnifiedAd ad = (GdtNativeUnifiedAd) ads.get(i);
                    if(ad != null){
                        ad.release();
                    }
                }
                ads.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void resumeAll(){
        if(ads != null && ads.size() > 0){
            for(int i = 0 ; i < ads.size() ; i ++){
                GdtNativeUnifiedAd ad = (GdtNativeUnifiedAd) ads.get(i);
                // Entries whose wrapped data is null are skipped.
                if(ad != null && ad.getAdData() != null){
                    ad.getAdData().resume();
                }
            }
        }
    }
}
