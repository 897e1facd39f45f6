/*
 * Serializable deal summary with an id, a name, a price as a double and a sales figure kept as a
 * string.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProductDeal implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public ProductDeal() {
    }

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public double price;

    @Expose
    public String sales;

}
