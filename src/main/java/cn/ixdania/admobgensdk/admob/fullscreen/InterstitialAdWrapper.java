/*
 * Shows a loaded native ad as an interstitial by loading its image into a light gray ImageView
 * inside a dialog, then forwards clicks, dialog show and dialog dismiss to the listener. show()
 * checks the guards and marks the wrapper shown before building the dialog. The dialog's show
 * listener reports exposure to both the native ad and the listener, and its dismiss listener
 * reports close. release() detaches both dialog listeners before dismissing, so closing through
 * release sends no onADClose, and then drops the listener.
 */
package cn.ixdania.admobgensdk.admob.fullscreen;

import zalverio.library.ad.model.IAdmNativeAd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.biz.widget.dialog.ADMobGenInterstitialDialog;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenInterstitial;
import cn.ixdania.admobgensdk.entity.IImageLoader;

/**
 * 插屏广告
 */
public class InterstitialAdWrapper implements IADMobGenInterstitial {
    public IAdmNativeAd nativeAd;
    /**
     * Once true, later show calls return at the guard, so each wrapper displays at most one
     * dialog.
     */
    public boolean shown;
    public ADMobGenInterstitialDialog dialog;
    public ADMobGenInterstitialAdListener listener;

    public InterstitialAdWrapper(IAdmNativeAd nativeAd, ADMobGenInterstitialAdListener listener) {
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        // Always false, so expiry never blocks show.
        return false;
    }

    @Override
    public void show(Activity activity) {
        // A rejected call returns silently and fires no listener callback.
        if(activity == null || activity.isFinishing()
                || nativeAd == null
                || hasShown()
                || hasExpired()){
            return;
        }
        // Set before the dialog is built, so the wrapper counts as shown even if showDialog
        // throws.
        shown = true;
        showDialog(activity);
    }

    private void showDialog(Activity activity) {
        final ImageView iv = new ImageView(activity);
        iv.setBackgroundColor(Color.LTGRAY);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The loader comes from the SDK singleton. With none set, no image is loaded and the view
        // keeps only its gray background.
        IImageLoader mIImageLoader = ADMobGenSDK.instance().getImageLoader();
        if(null != mIImageLoader){
            mIImageLoader.loadImage(activity,(null == nativeAd) ? "":nativeAd.getImageUrl(),iv);
        }
        //设置点击
        iv.setOnClickListener(new SingleClickListener() {
            // The click goes first to the native ad with the clicked view, then to the listener.
            @Override
            public void onSingleClick(View v) {
                if(nativeAd!=null){
                    nativeAd.adClick(v);
                    if(null != listener){
                        listener.onADClick(InterstitialAdWrapper.this);
                    }
                }
            }
        });
        // The landscape flag reflects the activity's current orientation when the dialog is built.
        // The listener is also handed to the dialog.
        dialog = new ADMobGenInterstitialDialog(activity,
                activity.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE,
                "AdMob",iv,listener);
        // Any dismiss while this listener is still attached reports close, including the user
        // closing the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(null != listener){
                    listener.onADClose(InterstitialAdWrapper.this);
                }
            }
        });
        //显示监听
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //监听显示的时候曝光
                if(nativeAd!=null){
                    // Exposure is reported on the image view when the dialog actually appears, not
                    // when show() is called.
                    nativeAd.adExposure(iv);
                }
                //回调
                if(null != listener){
                    listener.onADExposure(InterstitialAdWrapper.this);
                }
            }
        });
        dialog.show();
    }

    public void release() {
        //先设置监听为空，不然释放就清空，没有回调的时候
        try {
            if (dialog != null) {
                // The listeners are cleared before dismiss, so this dismiss fires neither
                // onADClose nor a late exposure.
                dialog.setOnDismissListener(null);
                dialog.setOnShowListener(null);
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            // Any exception is printed and ignored, so the listener below is still cleared.
            e.printStackTrace();
        }
        //清空监听
        listener = null;
    }
}
