/*
 * Serializable consultant profile with name, avatar URL and introduction, all @Expose fields; the
 * no-argument constructor leaves each one null.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Consultant implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public Consultant() {
    }

    /**
     * 咨询师姓名
     */
    @Expose
    public String name;

    /**
     * 头像URL
     */
    @Expose
    public String photo;

    /**
     * 简介
     */
    @Expose
    public String intro;

}
