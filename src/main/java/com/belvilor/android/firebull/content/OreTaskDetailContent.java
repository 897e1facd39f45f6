/*
 * Holds a list of OreTeamTaskDetail entries under taskTeamDetailList, with an int lastPos and a
 * success flag, mapped by field name.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.OreTeamTaskDetail;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class OreTaskDetailContent extends DataContent {

    @Expose
    public int lastPos;

    @Expose
    public boolean success;

    @Expose
    public List<OreTeamTaskDetail> taskTeamDetailList;
}
