/*
 * Holds a seat setting reply: success, msg and a single SeatSetting object under the key single.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.SeatSetting;
import com.belvilor.android.framework.lib.data.DataContent;

public class SeatSettingContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public SeatSetting single;
}
