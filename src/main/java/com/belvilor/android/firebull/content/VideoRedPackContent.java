/*
 * Holds a success flag, a list of VideoCurrRedPackContent entries and one current entry,
 * currRedPack, of the same type.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class VideoRedPackContent extends DataContent {

    @Expose
    public boolean success;
    @Expose
    public List<VideoCurrRedPackContent> redPackList;
    @Expose
    public VideoCurrRedPackContent currRedPack;
}
