/*
 * Holds a mic reply read from JSON: a success flag, a message, an int minWadiamond and a nested
 * ImExtUserInfo.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.framework.lib.data.DataContent;

public class OnLineMicContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public int minWadiamond;

    @Expose
    public ImExtUserInfo imMsg;
}
