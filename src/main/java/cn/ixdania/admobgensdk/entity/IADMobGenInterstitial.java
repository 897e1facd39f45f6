/*
 * An interstitial with shown and expiry state, displayed on a given activity.
 */
package cn.ixdania.admobgensdk.entity;

import android.app.Activity;

/**
 * 插屏广告对象
 */
public interface IADMobGenInterstitial {

    boolean hasShown();

    boolean hasExpired();

    void show(Activity activity);
}
