/*
 * Bridges a banner ad's callbacks to the publisher's listener and to event reporting. Each event
 * is forwarded to ad.getListener() only while the ad is present, not destroyed and has a listener.
 * Separately, "click", "display", "success" and "request" events go to AdReporter under sdkName,
 * posId and adIndex. Click and display are each reported once per received ad, because onADReceiv
 * clears both flags. The first exposure also records a show in the FrequencyCache and may add a
 * close button to the container; tapping that button runs onAdClose, which hides the container and
 * destroys the ad.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.biz.loader2.SplashTimer;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.stats.report.AdReporter;

public   class BannerAdAdapter extends BaseAdAdapter<ADMobGenBannerView> implements ADMobGenBannerAdListener {
    public RelativeLayout container;
    /**
     * Set once the close button has been added and never cleared, so an adapter adds at most one
     * button.
     */
    public boolean closeShown;
    /**
     * Copied from the ad at construction and false when the ad is null; only useCustomClose reads
     * it.
     */
    public boolean gdt2;
    public boolean clickReported;
    public boolean displayReported;
    public final FrequencyCache callback;
    /**
     * Counts failed and received results; reportRequest reads it before incrementing.
     */
    public int requestCount;

    public BannerAdAdapter(ADMobGenBannerView ad, IADMobGenConfiguration configuration, RelativeLayout container, FrequencyCache callback) {
        super(ad, configuration);
        if (ad!=null)
        this.gdt2 = ad.isGdt2();
         this.container = container;
        this.callback = callback;
    }

    @Override
    public void release() {
        super.release();
        // Runs after super clears ad, so no later exposure can add a close button to this
        // container.
        container = null;
    }

    @Override
    public void onADClick() {
        super.onADClick();
        if (!clickReported){
            AdReporter.reportEvent(sdkName, posId, "click", adIndex);
        }

        clickReported =true;
    }

    @Override
    public void onADExposure() {
        if (isListenerReady()) {
            ad.getListener().onADExposure();
        }
        // Only the first exposure after a receive reports display and records a show; later
        // exposures still forward and still try the close button.
        if (!displayReported){
            AdReporter.reportEvent(sdkName, posId, "display", adIndex);
            if (callback!=null){
                callback.recordShow(sdkName);
            }
        }
        displayReported =true;
        tryShowCloseButton();
    }

    @Override
    public void onADFailed(String errMsg) {
        reportRequest(false);
        super.onADFailed(errMsg);

    }

    @Override
    public void onADReceiv() {
       super.onADReceiv();
        // Forwarding happens first, then the request and success reports; clearing both flags lets
        // this newly received ad report its own click and display.
        reportRequest(true);
        AdReporter.reportEvent(sdkName, posId, "success", adIndex);
         clickReported =false;
         displayReported =false;

    }

    @Override
    public void onAdClose() {
        if (isListenerReady()) {
            ad.getListener().onAdClose();
            // The banner is hidden and destroyed only when a listener is ready to take the close.
            destroyBanner();
        }
    }

    private  void destroyBanner() {
       try {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
             if (ad != null) {
                ad.destroy();
            }
        } catch (Exception e) {
             e.printStackTrace();
           }
    }


    private void tryShowCloseButton() {
        // The button needs all of these: not added yet, a live ad that asks for a close button, a
        // container, and no SDK-provided close.
        if (!closeShown && canNotify() && ad.isShowClose() && container != null && !useCustomClose()) {
            closeShown = true;
            this.addCloseButton(container);
        }
    }

    private boolean useCustomClose() {
        // "&" binds tighter than "||", so this reads (gdt2 and sdkName is "gdt") or sdkName is
        // "toutiao"; with gdt2 false and "gdt" it is false, so the adapter adds its own button.
        return gdt2 & "gdt".equals(sdkName) || "toutiao".equals(sdkName);
    }

    private void addCloseButton(RelativeLayout container) {
        try {
            float dp = container.getResources().getDisplayMetrics().density;
            // Size and margin are dp values scaled by screen density; at density 2.0 the button is
            // 44 by 44 px, with 6 px margins, in the top-right corner.
            int closeSize = (int) (22 * dp);
            int margin = (int) (3 * dp);
            ImageView image=new ImageView(container.getContext());
            image.setAlpha(0.85f);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.admobgensdk_admob_close_circle);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(closeSize, closeSize);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.rightMargin = margin;
            params.topMargin = margin;
            image.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onAdClose();
                }
            });
            image.setLayoutParams(params);
            container.addView(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportRequest(boolean success) {
        // The first result (requestCount 0) sends no "request" report; each later result sends
        // one, and a later success also calls SplashTimer.tryLoadApi.
        if (requestCount > 0){
           if (success) {
               SplashTimer.getInstance().tryLoadApi(1001, "banner");
           }
           AdReporter.reportEvent(sdkName, posId, "request", adIndex);
        }
        ++requestCount;
    }
}
