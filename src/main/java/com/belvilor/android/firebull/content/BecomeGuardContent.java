/*
 * Gson response to becoming a guardian: success flag, tk_check, a message and a source string,
 * which the sample JSON shows as gift.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class BecomeGuardContent extends DataContent{

    /**
     * tk_check : true
     * msg : 恭喜你成为女神的守护~
     * success : true
     * source : gift
     */

    @Expose
    public boolean tk_check;
    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public String source;
}
