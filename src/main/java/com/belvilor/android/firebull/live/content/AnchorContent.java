/*
 * Holds a response payload of anchor cards, a paging position and a Live, with each field marked
 * @Expose so that a Gson instance mapping only exposed fields can fill it.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;

import java.util.List;

public class AnchorContent extends DataContent {

    @Expose
    public List<AnchorCard> anchors;
    @Expose
    public int last_pos;
    @Expose
    public Live live;

    public static class AnchorCard {
        @Expose
        public Anchor anchor;
        @Expose
        public Live live;
        @Expose
        public String ct;
    }
}
