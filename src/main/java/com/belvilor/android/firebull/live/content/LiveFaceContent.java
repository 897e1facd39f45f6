/*
 * Wraps a success flag and a list of LiveFace items, which are read from the field productList.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.LiveFace;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class LiveFaceContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public List<LiveFace> productList;
}
