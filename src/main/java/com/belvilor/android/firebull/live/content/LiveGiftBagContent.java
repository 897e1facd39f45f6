/*
 * Describes a gift pack: two message lines, button text, whether it was grabbed, its money value
 * as a double, and the gifts it contains.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.LiveGift;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class LiveGiftBagContent extends DataContent {
    @Expose
    public String firstMsg;
    @Expose
    public String secondMsg;
    @Expose
    public String btnMessage;
    @Expose
    public boolean isGrabbed;
    @Expose
    public double giftPackMoney;
    @Expose
    public List<LiveGift> giftList;
}
