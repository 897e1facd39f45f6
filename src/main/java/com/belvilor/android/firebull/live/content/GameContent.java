/*
 * Carries a message, a success flag and a single ZuanzuanLe object in the field named data.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.ZuanzuanLe;
import com.belvilor.android.framework.lib.data.DataContent;

public class GameContent extends DataContent {
    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public ZuanzuanLe data;
}
