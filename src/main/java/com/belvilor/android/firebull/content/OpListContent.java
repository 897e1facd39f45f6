/*
 * Wraps a list of OpContent entries with a success flag and message; opList stays null if the key
 * is absent.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class OpListContent extends DataContent {

    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public List<OpContent> opList;

}
