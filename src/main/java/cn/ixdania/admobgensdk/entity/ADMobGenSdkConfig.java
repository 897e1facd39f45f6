/*
 * Carries SDK start-up settings: the app id, debug and log switches, a web-check flag, platform
 * keys, switches for location, phone-state and Wi-Fi data, and a WebView directory suffix for
 * other processes. Because the constructor is private, instances come only from Builder.build,
 * which copies each builder field across. Every config starts with a default image loader. That
 * loader ignores unusable input and finishing activities, then hands the URL to
 * ImageRequestBuilder.
 */
package cn.ixdania.admobgensdk.entity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.ixdania.admobgensdk.third.image.loader.ImageRequestBuilder;

public class ADMobGenSdkConfig {
    /**
     * AppID
     */
    public String appId;

    /**
     * 是否开启debug模式
     */
    public boolean debug;

    /**
     * 是否开启日志打印
     */
    public boolean openDebugLog;

    /**
     * 是否开启网页检查
     */
    public boolean webCheck;

    /**
     * 平台标识
     */
    public String[] platforms;

    /**
     * 可收集用户的地理位置
     */
    public boolean canUseLocation;

    /**
     * 可获取手机状态信息
     */
    public boolean canUsePhoneState;

    /**
     * 可收集WiFi状态信息
     */
    public boolean canUseWifiState;

    /**
     * 其他进程中WebView数据目录的后缀
     */
    public String otherProcessWebViewDirectorySuffix;

    /**
     * 获取图片的ImageLoader
     */
    public IImageLoader imageLoader ;

    /**
     * Private, so Builder.build is the only way to obtain a config; it installs the default
     * loader, which callers may later replace through the public imageLoader field.
     */
    private ADMobGenSdkConfig(){

        imageLoader = new IImageLoader() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // A null context or view, or a null or empty URL (TextUtils.isEmpty treats both as
                // empty), makes the call a silent no-op.
                if(context != null && imageView != null && !TextUtils.isEmpty(url)){
                    // An Activity that is already finishing gets no new image request.
                    if (context instanceof Activity && ((Activity) context).isFinishing()){
                        return;
                    }
                    ImageRequestBuilder.with(context).load(url).into(imageView);
                }
            }
        };
    }

    public String getAppId() {
        return appId;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean isWebCheck() {
        return webCheck;
    }

    public boolean isCanUseLocation() {
        return canUseLocation;
    }

    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    public boolean isCanUseWifiState() {
        return canUseWifiState;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getOtherProcessWebViewDirectorySuffix() {
        return otherProcessWebViewDirectorySuffix;
    }

    /**
     * Returns the stored array itself, the same one passed to Builder.platforms, so edits through
     * it change this config.
     */
    public String[] getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String[] platforms) {
        this.platforms = platforms;
    }

    public boolean isOpenDebugLog() {
        return openDebugLog;
    }

    public static class Builder{

        public String appId;

        public boolean debug;

        public boolean openDebugLog;

        public boolean webCheck;

        public String webViewOtherProcessName;

        public boolean canUseLocation; //是否可以获取位置信息
        public boolean canUsePhoneState; //是否可以获取手机状态信息
        public boolean canUseWifiState; // 是否可以收集网络相关信息

        public String[] platforms;

        /**
         * All three data-collection switches start true. The builder has no methods for them, so
         * only a direct write to its public fields turns one off.
         */
        public Builder(){
            canUseLocation = true;
            canUsePhoneState = true;
            canUseWifiState = true;
        }

        public Builder appId(String appId){
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean isDebug){
            this.debug = isDebug;
            return this;
        }

        /**
         * One-way switch: no builder method sets openDebugLog back to false.
         */
        public Builder openDebugLog(){
            this.openDebugLog = true;
            return this;
        }

        public Builder webCheck(boolean webCheck){
            this.webCheck = webCheck;
            return this;
        }

        public Builder webViewOtherProcessName(String webViewOtherProcessName){
            this.webViewOtherProcessName = webViewOtherProcessName;
            return this;
        }

        /**
         * Stores the varargs array as given. Calling platforms() with no arguments yields an empty
         * array, while never calling it leaves the field null.
         */
        public Builder platforms(String... platforms){
            this.platforms = platforms;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several; only the platforms
         * array is shared between builder and result.
         */
        public ADMobGenSdkConfig build(){
            ADMobGenSdkConfig sdkContext = new ADMobGenSdkConfig();
            sdkContext.appId = appId;
            sdkContext.debug = debug;
            sdkContext.webCheck = webCheck;
            sdkContext.canUseLocation = canUseLocation;
            sdkContext.canUsePhoneState = canUsePhoneState;
            sdkContext.canUseWifiState = canUseWifiState;
            sdkContext.platforms = platforms;
            sdkContext.openDebugLog = openDebugLog;
            // The builder's webViewOtherProcessName value becomes the config's directory-suffix
            // field under a different name.
            sdkContext.otherProcessWebViewDirectorySuffix = webViewOtherProcessName;
            return sdkContext;
        }

    }
}
