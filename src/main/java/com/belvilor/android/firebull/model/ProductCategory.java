/*
 * Serializable product category, with the display name held in skuName and the category id in
 * eliteId.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProductCategory implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public ProductCategory() {
    }

    /**
     * 分类名称
     */
    @Expose
    public String skuName;

    /**
     * 分类ID
     */
    @Expose
    public String eliteId;

}
