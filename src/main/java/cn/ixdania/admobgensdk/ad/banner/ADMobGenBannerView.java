/*
 * A banner ad view that waits until it is exposed on screen before it really loads. loadAd only
 * registers the view with an ExposureCheck and asks for a redraw. The check's listener then tests
 * exposure on each callback. On the first success it unregisters and calls the base loadAd through
 * loadOnce. The loadStarted flag limits that base load to one call per instance, and destroy
 * unregisters and nulls the check so later callbacks and loadAd calls do nothing. The measured
 * height keeps a fixed 640:100 ratio to the width.
 */
package cn.ixdania.admobgensdk.ad.banner;

import android.app.Activity;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.biz.widget.AdViewBase;

// banner广告
public final class ADMobGenBannerView extends AdViewBase<ADMobGenBannerAdListener, ADMobGenBannerView> {

    public boolean gdt2 = true;
    public boolean admobileVod = false;
    /**
     * Set by loadOnce before the base load starts and never cleared here, so a view loads at most
     * once.
     */
    public boolean loadStarted;

    // 曝光后才真正开始加载广告
    public ExposureCheck exposureCheck;

    {
        // Built in an instance initializer, so the field already exists when the constructor body
        // changes its settings.
        exposureCheck = new ExposureCheck(new ExposureCheck.ExposureCheckListener() {

            @Override
            public void onExposureCheck() {
                // destroy nulls this field, so a callback that arrives after teardown stops here.
                if (exposureCheck == null) {
                    return;
                }

                // A destroyed or already-exposed view only unregisters. Otherwise it waits for
                // checkExposure to succeed, then unregisters before loading.
                if (isDestroy() || exposureCheck.isExposured()) {
                    exposureCheck.removeViewChangedListener(getParam());
                } else {
                    if (exposureCheck.checkExposure(getParam())) {
                        exposureCheck.removeViewChangedListener(getParam());
                        loadOnce();
                    }
                }
            }
        });
    }

    public boolean rewardAd;
    public boolean removeTouTiaoBannerInXiaoMiUp8;
    public int refreshTime;

    public ADMobGenBannerView(Activity activity) {
        this(activity, 0);
    }

    public ADMobGenBannerView(Activity activity, int index) {
        super(activity, 1001, index);
        // 设置宽度
        setMinimumWidth((int) (100 * getResources().getDisplayMetrics().density));
        // Exposure does not require focus, and checkExposure hands the helper a delay of 0 instead
        // of the default 100.
        exposureCheck.setCheckFouces(false);
        exposureCheck.setDelayTime(0);
    }

    /**
     * The flag is set before the base call, so a repeat or re-entrant call is ignored.
     */
    private void loadOnce() {
        if (!loadStarted) {
            loadStarted = true;
            super.loadAd();
        }
    }

    @Deprecated
    public void setShowClose(boolean showClose) {

    }

    @Override
    public final ADMobGenBannerAdListener getListener() {
        return super.getListener();
    }

    @Override
    public final void setListener(ADMobGenBannerAdListener listener) {
        super.setListener(listener);
    }

    @Override
    public final void loadAd() {
        // Any thread other than the main one gets an exception before any state changes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("广告必须在主线程获取");
        }
        // Calls after destroy or after loading began are ignored; invalidate asks for a redraw so
        // a draw pass follows the registration.
        if (!isDestroy() && !loadStarted && exposureCheck != null) {
            exposureCheck.addViewChangedListener(this);
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the incoming spec, and height is width*100/640 with integer division.
        // For example, 1080 px wide gives 168 px high, and both go down as exact specs.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        // 宽高比 640:100
        int height = width * 100 / 640;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public final ADMobGenBannerView getParam() {
        return this;
    }

    @Override
    public final boolean distinguishRewardAd() {
        return true;
    }

    @Override
    public final boolean isRewardAd() {
        return rewardAd;
    }

    public final void setRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }

    /**
     * Always true; the deprecated setShowClose has an empty body and cannot change it.
     */
    public final boolean isShowClose() {
        return true;
    }

    @Override
    public final int getInformationOrNativeType() {
        return 0;
    }

    public final boolean isRemoveTouTiaoBannerInXiaoMiUp8() {
        return removeTouTiaoBannerInXiaoMiUp8;
    }

    // 已废弃, 不再生效
    @Deprecated
    public final void setGdt2(boolean gdt2) {
    }

    /**
     * Returns the public field, which the deprecated setGdt2 leaves unchanged.
     */
    public final boolean isGdt2() {
        return gdt2;
    }

    @Override
    public final String getAdStrType() {
        return "banner";
    }

    public final int getRefreshTime() {
        return refreshTime;
    }

    /**
     * 设置轮询时间，非 0 值限定在 30~120 范围内，范围外取边界值
     */
    public final void setRefreshTime(int refreshTime) {
        // Zero is kept as is and every other value is clamped: 10 or any negative value becomes
        // 30, 200 becomes 120, and 60 stays 60.
        if (refreshTime == 0) {
            this.refreshTime = refreshTime;
        } else if (refreshTime < 30) {
            this.refreshTime = 30;
        } else if (refreshTime > 120) {
            this.refreshTime = 120;
        } else {
            this.refreshTime = refreshTime;
        }
    }

    public final boolean isAdmobileVod() {
        return admobileVod;
    }

    public final void setAdmobileVod(boolean admobileVod) {
        this.admobileVod = admobileVod;
    }

    @Override
    public final Activity getActivity() {
        return super.getActivity();
    }

    public final void setRemoveTouTiaoBannerInXiaoMiUp8(boolean removeTouTiaoBannerInXiaoMiUp8) {
        this.removeTouTiaoBannerInXiaoMiUp8 = removeTouTiaoBannerInXiaoMiUp8;
    }

    @Override
    public final boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public final void destroy() {
        // The listener is dropped first. Then the check is unregistered and nulled, which
        // onExposureCheck and loadAd both test for, before the base teardown runs.
        setListener(null);
        if (exposureCheck != null) {
            exposureCheck.removeViewChangedListener(this);
            exposureCheck = null;
        }
        super.destroy();
    }
}
