/*
 * Describes one op entry parsed from JSON: ids, a type, two URLs, description text and a title.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class OpContent extends DataContent {

    @Expose
    public String id;
    @Expose
    public String type;
    @Expose
    public String adUrl;
    @Expose
    public String picUrl;
    @Expose
    public String desc;
    @Expose
    public String showTitle;
    /**
     * Declared float, so a JSON number with a fraction parses into it.
     */
    @Expose
    public float popWinStyle;
    @Expose
    public String opId;
}
