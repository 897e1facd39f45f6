/*
 * Holds a seat action reply: success, msg, a showType string and the SeatMember it concerns.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.SeatMember;
import com.belvilor.android.framework.lib.data.DataContent;

public class OnLineSeatActionContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public String showType;

    @Expose
    public SeatMember info;


    /**
     * The four TYPE_ constants are the values showType can be compared against; Gson skips them
     * because they are static.
     */
    public static final String TYPE_BAN = "ban";

    public static final String TYPE_UNBAN = "unban";

    public static final String TYPE_ONMIC = "onMic";

    public static final String TYPE_OFFMIC = "offMic";
}
