package com.belvilor.android.framework.update;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 版本信息
 * Answer of the update check (m/and): the newest version offered to this app and partner.
 */
public class PartnerVertion implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    /**
     * Release notes; a literal "\n" in the text marks a line break.
     */
    @Expose
    public String description;

    @Expose
    public int remoteVersionCode;

    /**
     * When set, declining the update closes the asking screen.
     */
    @Expose
    public boolean mustUpdate;

    /**
     * Where the APK of remoteVersionCode is downloaded from.
     */
    @Expose
    public String downloadUrl;
}
