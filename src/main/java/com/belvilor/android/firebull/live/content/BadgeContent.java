/*
 * Holds one chat badge and two badge lists, alongside a response's message and success flag, all
 * as exposed fields.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Badge;

import java.util.List;

public class BadgeContent extends DataContent {

    @Expose
    public String msg;
    @Expose
    public boolean success;

    @Expose
    public Badge chatBigBadge;
    @Expose
    public List<Badge> allBigBadges;
    @Expose
    public List<Badge> disBigBadges;



}
