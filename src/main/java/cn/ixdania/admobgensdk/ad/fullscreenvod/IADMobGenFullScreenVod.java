package cn.ixdania.admobgensdk.ad.fullscreenvod;

import android.app.Activity;

/**
 * 全屏视频广告对象
 */
public interface IADMobGenFullScreenVod {

    void showFullScreenVod(Activity activity);

    boolean hasShown();

    boolean hasExpired();
}
