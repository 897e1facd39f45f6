/*
 * Wraps a success flag and a list of BeautySticker items, which are read from the field named
 * liveUsers.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class BeautyStickerContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public List<BeautySticker> liveUsers;
}
