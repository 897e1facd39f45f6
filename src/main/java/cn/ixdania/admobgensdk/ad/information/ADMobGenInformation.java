/*
 * Configures and loads one feed-style ad whose layout is chosen by an integer type. The
 * constructor turns that type into a string code and a matching InformationAdStyle, and the base
 * class later reads them through getAdStrType and getInformationAdStyle. The public fields hold
 * the reward flag, express parameters, video autoplay switches and exposure delay, and the getters
 * report them back to the base class. loadAd runs the base loadAd, insists on the main thread,
 * then hands off to the inherited adLoader or reports failure to the listener. destroy tears down
 * the base state and then drops the listener.
 */
package cn.ixdania.admobgensdk.ad.information;

import android.app.Activity;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.biz.ad.BaseADMobGenAd;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;
import cn.ixdania.admobgensdk.entity.TTNativeExpressParam;

/**
 * 资讯信息流，结合 InformationAdStyle 和 informationAdType 可创建不同样式的广告条
 */
public final class ADMobGenInformation extends BaseADMobGenAd<SimpleADMobGenInformationAdListener, ADMobGenInformation> {
    public String adStrType;
    public int informationAdType;
    public InformationAdStyle informationAdStyle;
    public TTNativeExpressParam ttNativeExpressParam;
    public boolean rewardAd;
    public int onlyImageHeight;
    public boolean gdtVideoAutoPlayMuted = true;
    public boolean gdtVideoAutoPlayWithNotWifi;
    /**
     * Defaults to 100; setExposureDelay keeps any later value within 0..100.
     */
    public long exposureDelay = 100L;

    public ADMobGenInformation(Activity activity) {
        this(activity, 0);
    }

    public ADMobGenInformation(Activity activity, int informationAdType) {
        this(activity, informationAdType, 0);
    }

    /**
     * informationAdType must be assigned before chooseAdStrType runs, because that method reads
     * the type back through getInformationOrNativeType.
     */
    public ADMobGenInformation(Activity activity, int informationAdType, int adIndex) {
        super(activity, 1002, adIndex);
        this.informationAdType = informationAdType;
        chooseAdStrType();
        buildInformationAdStyle();
    }

    @Override
    public final int getInformationOrNativeType() {
        return informationAdType;
    }

    /**
     * Types 10 and 11 share "threepicflow"; any unlisted type, such as 0 or 2, falls to "flow".
     */
    private void chooseAdStrType() {
        switch (getInformationOrNativeType()) {
            case 1:
                adStrType = "bottompicflow";
                break;
            case 3:
                adStrType = "leftpicflow";
                break;
            case 4:
                adStrType = "rightpicflow";
                break;
            case 5:
                adStrType = "verticalpicflow";
                break;
            case 6:
                adStrType = "picflow";
                break;
            case 10:
            case 11:
                adStrType = "threepicflow";
                break;
            case 12:
                adStrType = "twopicflow";
                break;
            default:
                adStrType = "flow";
                break;
        }
    }

    /**
     * Types 5 and 6 get the same only-image style even though their string codes differ
     * ("verticalpicflow" and "picflow"). An unlisted type gets a plain InformationAdStyle with no
     * build call.
     */
    private void buildInformationAdStyle() {
        switch (informationAdType) {
            case 1:
                informationAdStyle = new InformationAdStyle().buildBottomImage();
                break;
            case 3:
                informationAdStyle = new InformationAdStyle().buildLeftImage();
                break;
            case 4:
                informationAdStyle = new InformationAdStyle().buildRightImage();
                break;
            case 5:
            case 6:
                informationAdStyle = new InformationAdStyle().buildOnlyImage();
                break;
            case 10:
            case 11:
                informationAdStyle = new InformationAdStyle().buildThreeImages();
                break;
            case 12:
                informationAdStyle = new InformationAdStyle().buildTwoImageTwoText();
                break;
            default:
                informationAdStyle = new InformationAdStyle();
                break;
        }
    }

    @Override
    public final boolean distinguishRewardAd() {
        return true;
    }

    @Override
    public final String getAdStrType() {
        return adStrType;
    }

    @Override
    public final ADMobGenInformation getParam() {
        return this;
    }

    public final InformationAdStyle getInformationAdStyle() {
        return informationAdStyle;
    }

    /**
     * 信息流广告的样式类型
     */
    @Deprecated
    public int getInformationAdType() {
        return informationAdType;
    }

    /**
     * Always true; setShowClose below ignores its argument, so it cannot change this.
     */
    public final boolean isShowClose() {
        return true;
    }

    @Deprecated
    public final void setShowClose(boolean showClose) {

    }

    public final TTNativeExpressParam getTtNativeExpressParam() {
        return ttNativeExpressParam;
    }

    public final void setTTNativeExpressParam(TTNativeExpressParam ttNativeExpressParam) {
        this.ttNativeExpressParam = ttNativeExpressParam;
    }

    @Override
    public final boolean isRewardAd() {
        return rewardAd;
    }

    public void setRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Deprecated
    public int getOnlyImageHeight() {
        return onlyImageHeight;
    }

    @Deprecated
    public void setOnlyImageHeight(int onlyImageHeight) {
        this.onlyImageHeight = onlyImageHeight;
    }

    public final boolean isGdtAutoPlayMuted() {
        return gdtVideoAutoPlayMuted;
    }

    public void setGdtVideoAutoPlayMuted(boolean gdtVideoAutoPlayMuted) {
        this.gdtVideoAutoPlayMuted = gdtVideoAutoPlayMuted;
    }

    public boolean isGdtAutoPlayWithNotWifi() {
        return gdtVideoAutoPlayWithNotWifi;
    }

    public void setGdtVideoAutoPlayWithNotWifi(boolean gdtVideoAutoPlayWithNotWifi) {
        this.gdtVideoAutoPlayWithNotWifi = gdtVideoAutoPlayWithNotWifi;
    }

    @Override
    public final long getExposureDelay() {
        return exposureDelay;
    }

    /**
     * Negative input is replaced by 100 and larger input is capped at 100: -5 gives 100, 250 gives
     * 100, and 40 stays 40.
     */
    public final void setExposureDelay(long exposureDelay) {
        if (exposureDelay < 0) {
            exposureDelay = 100;
        }
        this.exposureDelay = Math.min(exposureDelay, 100);
    }

    @Override
    public final void loadAd() {
        super.loadAd();

        // The base loadAd has already run at this point, and a call from any other thread then
        // ends in a RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //不在ui线程，不允许获取广告
            throw new RuntimeException("广告必须在主线程获取");
        }

        // With no loader the failure goes to the listener, and it is skipped silently when no
        // listener is set.
        if (adLoader != null) {
            adLoader.loadAd();
        } else {
            if (getListener() != null)
                getListener().onADFailed("创建广告加载帮助类失败了");
        }
    }

    @Override
    public final void setListener(SimpleADMobGenInformationAdListener listener) {
        super.setListener(listener);
    }

    @Override
    public final SimpleADMobGenInformationAdListener getListener() {
        return super.getListener();
    }

    @Override
    public final boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public final void destroy() {
        // The listener is cleared only after the base destroy has run.
        super.destroy();
        setListener(null);
    }

    @Override
    public final Activity getActivity() {
        return super.getActivity();
    }

}
