/*
 * Holds app configuration flags and strings read from JSON, with keys in a mix of snake_case and
 * camelCase because each field name is used as its key. Links, titles and images come in groups
 * (ad, mall, tab2, tab3, fire game); each tab has a config version, url, icon, title and an int
 * red value.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ServiceConfigContent extends DataContent {

    @Expose
    public boolean open_live;

    @Expose
    public String sdkAuth;

    @Expose
    public boolean downloadble;

    @Expose
    public String invite_qq;

    @Expose
    public String invite_wechat;

    /**
     * Defaults to true through the implicit constructor, so it stays true when the key is missing;
     * a JSON false overrides it.
     */
    @Expose
    public boolean tk_check = true;

    @Expose
    public String ad_juli_url;

    @Expose
    public String ad_juli_content;

    @Expose
    public int notice_version;

    /**
     * Like tk_check, defaults to true unless the JSON gives false.
     */
    @Expose
    public boolean shareText = true;

    /**
     * A single String, not a list; any splitting into entries happens outside this class.
     */
    @Expose
    public String blackPkgs;

    /**
     * Kept as a String even though the name suggests a ratio, so no numeric parsing happens here.
     */
    @Expose
    public String video_new_ratio;

    @Expose
    public int recordSecond;

    @Expose
    public String ad_xiqu_url;

    @Expose
    public String ad_xiqu_content;

    @Expose
    public String share_url;

    @Expose
    public String ad_link_url;

    @Expose
    public String ad_link_image;

    @Expose
    public String ad_link_title;

    @Expose
    public String mall_link_url;

    @Expose
    public String mall_link_image;

    @Expose
    public String mall_link_title;

    @Expose
    public long pk_time;

    @Expose
    public int pull_hour;

    @Expose
    public int tab2_config_version;

    @Expose
    public String tab2_url;

    @Expose
    public String tab2_icon;

    @Expose
    public String tab2_title;

    @Expose
    public int tab3_config_version;

    @Expose
    public String tab3_url;

    @Expose
    public String tab3_icon;

    @Expose
    public String tab3_title;

    @Expose
    public int tab2_red;

    @Expose
    public int tab3_red;

    @Expose
    public boolean h5_withdraw;

    @Expose
    public String fire_game_url;
    @Expose
    public String fire_game_room_url;
    @Expose
    public String fire_game_content;
}
