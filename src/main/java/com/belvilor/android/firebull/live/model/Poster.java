/*
 * Maps one poster from JSON with id, url, a default flag, host uid, creation time and status.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Poster implements Serializable{
    public static final long serialVersionUID = -1227939717518142102L;
    /**
     * Read from the JSON key posterId, not id.
     */
    @SerializedName("posterId")
    @Expose
    public String id;
    @Expose
    public String url;
    /**
     * The JSON key default is a Java keyword and cannot be a field name, so it is mapped here.
     */
    @SerializedName("default")
    @Expose
    public long default_status;
    @Expose
    public String hostUid;
    @Expose
    public long createTime;
    @Expose
    public int status;
}
