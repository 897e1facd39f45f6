/*
 * Models a push message: a type matching one of the PUSH_TYPE_ constants, ids, text, an image, a
 * link and a timestamp string, all parsed from JSON. Two further fields, pushSource and refer, are
 * not @Expose and are set by code after parsing. The class is Serializable, so a whole instance,
 * local fields included, can be written with Java serialization.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

/**
 * 推送内容
 */

public class PushMessageContent extends DataContent implements Serializable {


    /**
     * A fixed serialVersionUID stops Java from deriving one from the class shape, so adding a
     * field does not by itself break reading earlier serialized instances.
     */
    public static final long serialVersionUID = -1227939717518142102L;
    // 推送类型
    public static final String PUSH_TYPE_SYSTEM_MSG = "system";
    public static final String PUSH_TYPE_VIDEO = "video";
    public static final String PUSH_TYPE_COMMENT = "comment";
    public static final String PUSH_TYPE_FOLLOW = "follow";
    public static final String PUSH_TYPE_VOTE = "vote";
    public static final String PUSH_TYPE_WAllET = "wallet";
    public static final String PUSH_TYPE_SYSTEM_GIFT = "gift";
    public static final String PUSH_TYPE_DIAMOND = "diamond";
    public static final String PUSH_TYPE_INVITE = "invite";
    public static final String PUSH_TYPE_LIVE = "live";
    /**
     * Its value, fcRedPack, does not match the word in the constant name.
     */
    public static final String PUSH_TYPE_LIVE_HB = "fcRedPack";
    public static final String PUSH_TYPE_WEB = "web";


    @Expose
    public String type; // 推送类型
    @Expose
    public String pushId; // 推送分类下的唯一id
    @Expose
    public String title; // 标题
    @Expose
    public String desc; // 内容描述
    @Expose
    public String ctag;
    @Expose
    public String lsid;
    @Expose
    public String wid;
    @Expose
    public String imageUrl;
    /**
     * Kept as a String, so no numeric parsing happens here.
     */
    @Expose
    public String ts;
    @Expose
    public String url;


    public int pushSource; // 1、代表通知栏点击 ，2、前台接受
    /**
     * Local like pushSource, and null unless code sets it.
     */
    public String refer;


    /**
     * Explicit no-arg constructor, so Gson creates the object through it when parsing.
     */
    public PushMessageContent() {

    }
}
