/*
 * Holds ad settings parsed by Gson. The AD_*_STYLE ints are codes for how an ad is laid out in a
 * list. The TYPE_* strings are keys for the ad network or source behind a slot. adConfig is a tree
 * of splash, rewarded, large-image, small-image and feed slots. Page describes an ad placement
 * with a start position, a loop flag, an interval and a styleId, and CardContent carries one in
 * its adWrapper field.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 广告配置等 基础类
 */
public class BaseAdConfigContent extends DataContent {

    /**
     * 普通类型
     */
    public static final int AD_LITTLE_STYLE = 0;

    /**
     * 大图样式
     */
    public static final int AD_BIG_STYLE = 1;

    /**
     * 透传样式 自动播放不占用列表位置
     */
    public static final int AD_CONTINUE_PLAY_STYLE = 4;

    /**
     * 透传样式 不自动播放 需要上滑显示
     */
    public static final int AD_CONTINUE_FALL_STYLE = 5;



    /**
     * 普通自有广告
     */
    public static final String TYPE_WAQU_SOURCE = "waqu";

    /**
     * 腾讯广告联盟
     */
    public static final String TYPE_GDT_SOURCE = "gdt";

    /**
     * 百度广告联盟
     */
    public static final String TYPE_BAIDU_SOURCE = "baidu";

    /**
     * CSJ广告联盟
     */
    public static final String TYPE_CSJ_SOURCE = "csj";

    /**
     * 穿山甲广告(原来的 pandolin)
     */
    public static final String TYPE_TTAD_SOURCE = "pandolin";

    /**
     * 自有视频流广告
     */
    public static final String TYPE_WAQU_VIDEO_AD = "vad";


    /**
     * 直播平台自有广告
     */
    public static final String TYPE_WAQU_LIVE_SOURCE = "wqlive";

    @Expose
    public AdConfig adConfig;

    /**
     * The field initializer leaves this true when the JSON has no adGet key, because Gson builds
     * the object through its no-arg constructor; it becomes false only when the response sends
     * false.
     */
    @Expose
    public boolean adGet = true;

    /**
     * Static, so Gson can create it without an outer instance; any slot the JSON leaves out stays
     * null.
     */
    public static class AdConfig{
        @Expose
        public Splash splash;  //开屏广告
        @Expose
        public EncourageAd encourageAd; //激励广告配置
        @Expose
        public DataSource dataPre;//大图广告
        @Expose
        public DataSource dataPause;//小图广告
        @Expose
        public DataSource dataFlow; // 视频流广告配置
    }

    public class Splash{
        @Expose
        public String id;
        @Expose
        public String source;//有广告类型，tt、gdt
        @Expose
        public String adId;       //广告id
        @Expose
        public int duration;      //广告时间长度
        @Expose
        public boolean skip;      //是否可跳过
        @Expose
        public String appId;
    }

    /**
     * Shared shape for the dataPre, dataPause and dataFlow slots: an id, a network key such as the
     * TYPE_*_SOURCE strings, and that network's app id.
     */
    public class DataSource{
        @Expose
        public String id;
        @Expose
        public String source;//ad来源
        @Expose
        public String appId;
    }

    /**
     * styleId 0 and 1 match AD_LITTLE_STYLE and AD_BIG_STYLE; start, interval and loop are plain
     * JSON values that default to 0 and false when absent.
     */
    public static class Page{
        @Expose
        public int start;
        @Expose
        public boolean loop;
        @Expose
        public int interval;
        /**
         * 样式ID
         * 0:普通样式
         * 1:大图样式
         */
        @Expose
        public int styleId;

    }

    public class EncourageAd{
        @Expose
        public String id;
        @Expose
        public String source;
        @Expose
        public String adId; // 广告id
        @Expose
        public String appId;
    }
}
