/*
 * Wraps only a list of PkUserInfo entries, under the field name liveUsers.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.PkUserInfo;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class PkUserInfoContent extends DataContent{
    @Expose
    public List<PkUserInfo> liveUsers;
}
