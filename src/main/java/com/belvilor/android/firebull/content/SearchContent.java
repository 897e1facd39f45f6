/*
 * Holds two result lists, UserInfo entries and CardContent.Card entries, with an int lastPos;
 * either list is null if absent.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.List;

public class SearchContent extends DataContent {

    @Expose
    public int lastPos;
    @Expose
    public List<UserInfo> userWrappers;
    @Expose
    public List<CardContent.Card> cards;

}
