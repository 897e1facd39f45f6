/*
 * Plain data holder for one ad, Java-serializable, with string constants for the kinds of ad. The
 * constructors either leave every field at its default, set only adid, or copy in every field at
 * once.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class Advertisement implements Serializable {
	
	/**
	 * A fixed value keeps serialized objects readable as long as the fields stay compatible; the
	 * same value appears in the other model classes.
	 */
	public static final long serialVersionUID = -1227939717518142102L;

	/*START and END OF VIDEO, IMAGE*/
    public static final String TYPE_INFO = "info";         // 全屏
    /**
     * These are plain strings, so comparing one with a field such as ad_data_type needs equals
     * rather than ==.
     */
    public static final String TYPE_FLOW_DATA = "flow";    // 冠名
    public static final String TYPE_ADS_DATA = "ads";      // 前贴片
    public static final String TYPE_PRE = "pre";           // 前贴片
    public static final String TYPE_PAUSE = "pause";       // 暂停

    // ### 以下为微趣广告所需字段
    public String adid;
    public int pos;                         // 广告位置
    public int of;                          // 只显示1-2次
    public float ratio;
    public String download_url;
    public String download_appname;
    public String download_pkgname;
    public String openUrl;                  // 点开后跳转的网址
    public String ad_type;                  // 过滤
    public int duration;                    // 广告显示的秒数
    public String image;                    // 广告图片网址
    public String video;                    // 动态广告
    public String desc;                     // 右下方广告提示
    public String download_desc;            // 广告提示
    public String close_desc;               // 右方关闭提示
    public String confirm_icon;             // 确认对话框的图标网址
    public String confirm_bg;               // 确认对话框的背景网址
    public String ad_data_type;             // 广告类型 'info', 'flow'
    public long seq;
    public long updateTime;

    // ### 以下为聚效广告所特有的字段
    public String bannerUrl;

    /**
     * Delegates to Object, so hashing stays identity-based, matching equals, which is not
     * overridden. Two instances with the same adid are separate keys in a HashMap.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public Advertisement() {
    }

    /**
     * Every other field keeps its default: 0 for the numbers, 0f for ratio and null for the
     * strings.
     */
    public Advertisement(String adid) {
        this.adid = adid;
    }

    /**
     * Takes all 21 instance fields in declaration order. pos and of are adjacent ints, and seq and
     * updateTime are adjacent longs, so swapping either pair still compiles.
     */
    public Advertisement(String adid, int pos, int of, float ratio, String download_url, String download_appname,
                         String download_pkgname, String openUrl, String ad_type, int duration, String image,
                         String video, String desc, String download_desc, String close_desc,
                         String confirm_icon, String confirm_bg, String ad_data_type, long seq, long updateTime, String bannerUrl) {
        this.adid = adid;
        this.pos = pos;
        this.of = of;
        this.ratio = ratio;
        this.download_url = download_url;
        this.download_appname = download_appname;
        this.download_pkgname = download_pkgname;
        this.openUrl = openUrl;
        this.ad_type = ad_type;
        this.duration = duration;
        this.image = image;
        this.video = video;
        this.desc = desc;
        this.download_desc = download_desc;
        this.close_desc = close_desc;
        this.confirm_icon = confirm_icon;
        this.confirm_bg = confirm_bg;
        this.ad_data_type = ad_data_type;
        this.seq = seq;
        this.updateTime = updateTime;
        this.bannerUrl = bannerUrl;
    }
}
