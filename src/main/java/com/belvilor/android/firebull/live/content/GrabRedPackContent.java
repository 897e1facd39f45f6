/*
 * Holds a message, a success flag and a hasPay boolean, each marked @Expose.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class GrabRedPackContent extends DataContent {
    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public boolean hasPay;
}
