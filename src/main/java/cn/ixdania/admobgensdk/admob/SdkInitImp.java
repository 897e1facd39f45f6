/*
 * Adapts the SDK-wide settings of ADMobGenSDK to the AdSdkConfig singleton for the platform named
 * "AdMob". beforInit and init both pass the same device configuration, which is built lazily from
 * the SDK's location, phone-state and Wi-Fi permission flags and then cached. init also pulls
 * optional values from the configuration's extra data. It then installs an image loader that
 * forwards to whatever loader ADMobGenSDK holds at call time.
 */
package cn.ixdania.admobgensdk.admob;

import zalverio.library.ad.IAdmobileImageLoader;
import zalverio.library.config.AdSdkConfig;

import android.content.Context;
import android.widget.ImageView;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.ISdkInit;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IImageLoader;

import com.ciba.common.model.DgCo;

import java.util.Map;

public class SdkInitImp implements ISdkInit {

    /**
     * Built on first use and reused afterwards, so permission flags changed after that first build
     * are not reflected.
     */
    public DgCo deviceConfig;
    private DgCo buildConfig() {
        if (deviceConfig == null) {
            deviceConfig = new DgCo.Builder()
                    .setCanUseLocation(ADMobGenSDK.instance().isCanUseLocation()) // 是否在请求的时候可以获取用户的当前经纬度等位置相关信息
                    .setCanGetPhoneStateInfo(ADMobGenSDK.instance().isCanUsePhoneState()) // 是否在请求的时候可以用户的设备请求相关信息
                    .setCanGetWifiInfo(ADMobGenSDK.instance().isCanUseWifiState()) // 是否在请求的时候可以获取WIFI相关信息
                    .build();
        }
        return deviceConfig;
    }

    @Override
    public String getSdkVersion() {
        return "2.4.8.1";
    }

    @Override
    public String getPlatform() {
        return "AdMob";
    }

    @Override
    public void beforInit() {
        AdSdkConfig.getInstance().beforeInit(ADMobGenSDK.instance().getAdMobSdkContext(), buildConfig());
    }

    @Override
    public void init(IADMobGenConfiguration config) {
        // A null configuration skips initialisation entirely, including the image loader setup.
        if (config == null) {
            return;
        }
        Map<String, Object> map = config.getExtData();
        long adMinimumInterval = 0L;
        String apmClass = "";
        int webv = 0;
        if (map != null) {
            Object o = map.get("CLASS_NAME");
            // String concatenation turns a missing or null value into the text "null".
            apmClass = "" + o;
            try {
                // A missing webv throws on unboxing before the interval is read, leaving both
                // values at 0. A missing or non-Long interval leaves it at 0 without the clamp.
                webv = (Integer) map.get("webv");
                adMinimumInterval = (Long) map.get("adMinimumInterval");
                // Raises small intervals to 750; for example, 500 becomes 750 while 1000 stays
                // 1000.
                adMinimumInterval = Math.max(750, adMinimumInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AdSdkConfig.getInstance().init(ADMobGenSDK.instance().getAdMobSdkContext(),
                config.getAppId(),
                config.getAdmobToken(),
                ADMobGenSDK.instance().getDownLoadTip(),
                config.getTurn(),
                config.getAdmobKey(),
                apmClass,
                1 == webv,
                adMinimumInterval,
                buildConfig());

        // 配置图片加载的网络框架
        AdSdkConfig.getInstance().setImageLoader(new IAdmobileImageLoader() {
            @Override
            public void loadImage(Context context, String url, ImageView img) {
                // Looked up for each image, so a loader set after init is still used. With no
                // loader, the image is left unloaded.
                IImageLoader manager = ADMobGenSDK.instance().getImageLoader();
                if (null != manager) {
                    manager.loadImage(context, url, img);
                }
            }
        });
    }

}
