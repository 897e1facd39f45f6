/*
 * Video record that plugs into AuthParser. getParseId supplies wid, getParseSource a fixed source
 * path and getVK the vk value. The play URL is cached in playUrl, filled from AuthParser when
 * first needed. sequenceId is kept locally for getSequenceId. The record also carries the
 * publisher, counters, reward totals, an optional ad and an attached product.
 */
package com.belvilor.android.firebull.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.parser.AuthParser;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

public class CoinVideo extends AuthParser implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    /**
     * Default value returned by getVK. Gson overwrites it when the JSON carries a vk field.
     */
    @Expose
    public String vk = "sOsaDvc";

    /**
     * 视频wid
     */
    @Expose
    public String wid;

    /**
     * 作者信息
     */
    @Expose
    public UserInfo publisher;

    /**
     * 标题
     */
    @Expose
    public String title;

    /**
     * 播放量
     */
    @Expose
    public int playCount;

    /**
     * up数量
     */
    @Expose
    public int ups;

    /**
     * 点赞量
     */
    @Expose
    public int likeCount;

    /**
     * 评论量
     */
    @Expose
    public int commentCount;

    /**
     * 赏钱
     */
    @Expose
    public double totalScore;

    /**
     * 转发量
     */
    @Expose
    public int shareCount;

    /**
     * 点赞量
     */
    @Expose
    public int assistCount;

    /**
     * 赏钻
     */
    @Expose
    public double totalDiamond;

    @Expose
    public String createTime;

    @Expose
    public long duration;

    @Expose
    public long popular;

    @Expose
    public Ad ad;

    /**
     * 分类标签，如 drama
     */
    @Expose
    public String ctag;

    @Expose
    public String imgUrl;

    @Expose
    public String videoSize;

    /**
     * 是否已经点赞
     */
    @Expose
    public boolean liked;

    /**
     * 是否已经赏过
     */
    @Expose
    public boolean voted;

    @Expose
    public int status;

    /**
     * 带货信息
     */
    @Expose
    public Product goodWrapper;

    @Override
    public String getParseId() {
        return wid;
    }

    @Override
    public String getParseSource() {
        return "firebull/video/";
    }

    @Override
    public long getSequenceId() {
        return sequenceId;
    }

    /**
     * While playUrl is null or empty, the parent's URL is fetched and stored, so later calls
     * return the cached value. An empty parent result is fetched again on the next call.
     */
    @Override
    public String getPlayUrl() {
        if(TextUtils.isEmpty(playUrl)){
            playUrl = super.getPlayUrl();
        }
        return playUrl;
    }

    @Override
    public String getVK(){
        return vk;
    }
    /**
     * 分享图片
     * @return
     */
    public String getShareImg(){
        // Appends the "@!share" suffix to imgUrl; for example, "a.jpg" becomes "a.jpg@!share".
        StringBuilder builder =  new StringBuilder();
        builder.append(imgUrl).append("@!share");
        return builder.toString();
    }

    public long sequenceId;
    public String playUrl;

}
