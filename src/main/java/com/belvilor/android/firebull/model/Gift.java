/*
 * Serializable gift definition with id, name, image and resource URLs and a ticket price.
 * isSelected has no @Expose and is local state. Two static ids mark the hot and other gift
 * entries.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Gift implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public Gift() {
    }

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String picUrl;

    @Expose
    public String resourceUrl;

    @Expose
    public int ticket;

    public boolean isSelected;

    public static String HOT_GIT_ID = "remenka";

    public static String OTHER_GIFT_ID = "other";

}
