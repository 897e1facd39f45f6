/*
 * Holds ProductCategory entries, ShopSettleDetail entries read from the key redPackWrapperList,
 * and an int lastPos; no success flag is declared.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.ProductCategory;
import com.belvilor.android.firebull.model.ShopSettleDetail;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class ProductCategoryContent extends DataContent {

    @Expose
    public int lastPos;

    @Expose
    public List<ProductCategory> goodsInfoWrappers;

    @Expose
    public List<ShopSettleDetail> redPackWrapperList;
}
