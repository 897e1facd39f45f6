/*
 * Holds a list of Product entries with lastPos, an int userGoodsCount and a goodLink string, each
 * read from the matching JSON key.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class ProductContent extends DataContent {

    @Expose
    public int lastPos;

    @Expose
    public int userGoodsCount;

    @Expose
    public String goodLink;

    @Expose
    public List<Product> goodsInfoWrappers;
}
