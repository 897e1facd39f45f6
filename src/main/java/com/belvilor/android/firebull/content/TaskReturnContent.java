/*
 * Holds a task completion reply: success, msg, tk_check, a source string and a nested
 * TaskExtraMsgContent.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class TaskReturnContent extends DataContent {

    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public boolean tk_check;
    @Expose
    public String source;
    @Expose
    public TaskExtraMsgContent extraMsg;

}
