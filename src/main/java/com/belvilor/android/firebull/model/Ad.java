/*
 * Serializable advertisement entry with an id, text, image and external link, all marked @Expose
 * for Gson mapping.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Ad implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public Ad() {
    }

    /**
     * 广告id
     */
    @Expose
    public String adid;

    /**
     * 广告文本
     */
    @Expose
    public String adIntro;

    /**
     * 广告图片
     */
    @Expose
    public String adMaster;

    /**
     * 外链接
     */
    @Expose
    public String adLink;

}
