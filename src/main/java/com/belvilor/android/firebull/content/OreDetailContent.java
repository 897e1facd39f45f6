/*
 * Holds a list of OreDetail records, an int lastPos and a success flag, each mapped from the JSON
 * key of the same name.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.OreDetail;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class OreDetailContent  extends DataContent {
    @Expose
    public int lastPos;

    @Expose
    public boolean success;

    @Expose
    public List<OreDetail> recordWrapperList;
}
