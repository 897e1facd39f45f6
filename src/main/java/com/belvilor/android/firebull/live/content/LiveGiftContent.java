/*
 * Holds gift tabs, a separate pack tab, remaining balances, message strings and an ImExtUserInfo,
 * plus the success and isPackNew flags.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.model.GiftTab;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.ArrayList;

public class LiveGiftContent extends DataContent{
    @Expose
    public boolean success;
    @Expose
    public String criticalStrike;
    @Expose
    public String msg;
    @Expose
    public String tips;
    @Expose
    public boolean isPackNew;
    @Expose
    public double remainFb;
    @Expose
    public double remainTicket;
    /**
     * Declared as ArrayList rather than List, so the mapped value must be an ArrayList.
     */
    @Expose
    public ArrayList<GiftTab> typeList;
    @Expose
    public GiftTab pack;
    @Expose
    public ImExtUserInfo imMsg;
}
