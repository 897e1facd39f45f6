/*
 * Holds notification settings: success, msg and five boolean switches for subscribe, follow,
 * comment, gift and vote, each defaulting to false when absent.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class SettingsNotifyContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public boolean subscribe;
    @Expose
    public boolean follow;
    @Expose
    public boolean comment;
    @Expose
    public boolean gift;
    @Expose
    public boolean vote;
}
