/*
 * Holds one CoinVideo parsed from JSON with a success flag; video is null when the key is missing.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.framework.lib.data.DataContent;

public class PlayInfoContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public CoinVideo video;

}
