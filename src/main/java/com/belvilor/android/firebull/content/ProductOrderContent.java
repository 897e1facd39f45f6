/*
 * Holds ProductOrder entries from goodOrderList with an int lastPos and a success flag, mapped by
 * field name.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.ProductOrder;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class ProductOrderContent extends DataContent {

    @Expose
    public int lastPos;

    @Expose
    public boolean success;

    @Expose
    public List<ProductOrder> goodOrderList;
}
