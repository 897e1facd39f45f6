/*
 * Holds one score record: a double score, a name and an id, parsed from matching JSON keys.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ScoreRecordContent extends DataContent {

    @Expose
    public double score;

    @Expose
    public String name;

    @Expose
    public String id;
}
