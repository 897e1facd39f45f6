/*
 * Holds a Gson-parsed reply with a success flag and two message strings shown in a multiple red
 * pack dialog.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class MultiRedPackContent extends DataContent {

    @Expose
    public String multiRedpackMsg; // 多倍红包弹框口播
    @Expose
    public String extraRedpackMsg; // 多要倍红包弹框额外奖励文案
    @Expose
    public boolean success;

}
