/*
 * Keeps the Toutiao SDK setup in static state. init parses the configured "appId|appName" string
 * into mAppId and mAppName. getAdManager initialises TTAdSdk lazily on first use, with a config
 * from buildConfig. The privacy switches and the direct download network list are read from
 * ADMobGenSDK when the config is built.
 */
package cn.ixdania.admobgensdk.toutiao;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.ISdkInit;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

public class SdkInitImp implements ISdkInit {
    /**
     * Shared by all instances; it is set once TTAdSdk.init has run, so later calls skip
     * initialising again.
     */
    public static boolean alreadyInit = false;
    public static String mAppId;
    public static String mAppName;

    public static TTAdConfig buildConfig(String activeAppId, String activeAppName) {
        // Each privacy callback asks ADMobGenSDK every time the SDK calls it, so later changes to
        // those switches are seen. A null app name falls back to "toutiao".
        return new TTAdConfig.Builder()
                .appId(activeAppId)
                .useTextureView(true) //默认使用TextureView播放视频
                .appName(activeAppName != null ? activeAppName : "toutiao")
                .titleBarTheme(0) //标题栏主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(ADMobGenSDK.instance().isOpenDebugLog())
                .directDownloadNetworkType(getDirectDownloadNetworkType())
                .supportMultiProcess(false) //关闭多进程
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWifiState() {
                        //控制是否能使用WIFI状态
                        return ADMobGenSDK.instance().isCanUseWifiState();
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        //控制能是否使用电话状态
                        return ADMobGenSDK.instance().isCanUsePhoneState();
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        //控制是否能使用地理位置信息
                        return ADMobGenSDK.instance().isCanUseLocation();
                    }
                })
                .build();
    }

    public static TTAdManager getAdManager() {

        // Returns null until init has stored a non-empty app id. After the first initialisation,
        // later calls go straight to the manager.
        if (!alreadyInit && !TextUtils.isEmpty(mAppId)) {
            TTAdSdk.init(ADMobGenSDK.instance().getAdMobSdkContext(), buildConfig(mAppId, mAppName));
            alreadyInit = true;
        }

        return alreadyInit ? TTAdSdk.getAdManager() : null;
    }

    @Override
    public void beforInit() {
    }

    @Override
    public void init(IADMobGenConfiguration configuration) {
        if (configuration == null) {
            return;
        }

        // The configured app id has the form "appId|appName"
        String appIds = configuration.getAppId();
        if (appIds == null || appIds.length() == 0) {
            return;
        }

        // Example: "123|Demo" gives mAppId "123" and mAppName "Demo". Both "123" and "123|" leave
        // mAppName as it was, because split drops trailing empty strings. A leading bar gives an
        // empty mAppId, so getAdManager never initialises.
        String[] split = appIds.split("\\|");
        if (split.length == 0) {
            return;
        }

        mAppId = split[0];
        if (split.length > 1) {
            mAppName = split[1];
        }
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }

    @Override
    public String getSdkVersion() {
        return "2.4.7.3";
    }

    public static int[] getDirectDownloadNetworkType() {
        // Network types on which apps may be downloaded directly, chosen by the download tip setting
        switch (ADMobGenSDK.instance().getDownLoadTip()) {
            // Setting 0 allows all five listed codes, setting 1 gives an empty list, and any other
            // value allows only code 4.
            case 0:
                return new int[]{4, 2, 3, 5, 1};
            case 1:
                return new int[]{};
            default:
                return new int[]{4};

        }

    }


}
