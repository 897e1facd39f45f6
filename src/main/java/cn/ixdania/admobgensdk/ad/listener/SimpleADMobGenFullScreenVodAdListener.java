package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.ad.fullscreenvod.IADMobGenFullScreenVod;

/**
 * 全屏视频监听，各回调默认不做任何事，按需覆盖
 */
public class SimpleADMobGenFullScreenVodAdListener implements ADMobGenAdListener {

    public void onADReceive(IADMobGenFullScreenVod ad) {
    }

    public void onADClick(IADMobGenFullScreenVod ad) {
    }

    public void onADClose(IADMobGenFullScreenVod ad) {
    }

    public void onADExposure(IADMobGenFullScreenVod ad) {
    }

    public void onSkipVideo(IADMobGenFullScreenVod ad) {
    }

    public void onVideoCached(IADMobGenFullScreenVod ad) {
    }

    public void onVideoComplete(IADMobGenFullScreenVod ad) {
    }

    @Override
    public void onADFailed(String error) {
    }

    @Override
    public final void onADReceiv() {
    }

    @Override
    public final void onADClick() {
    }

    @Override
    public final void onAdClose() {
    }
}
