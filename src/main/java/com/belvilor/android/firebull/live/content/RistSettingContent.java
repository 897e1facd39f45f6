/*
 * Holds a message and a success flag with a RiskSetting and a RiskOption; the RiskOption sits in
 * the field named setting, not riskSetting.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.RiskOption;
import com.belvilor.android.firebull.live.model.RiskSetting;
import com.belvilor.android.framework.lib.data.DataContent;

public class RistSettingContent extends DataContent {
    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public RiskSetting riskSetting;
    @Expose
    public RiskOption setting;
}
