/*
 * Records one exposure of a playlist item by plid. It carries the list's cid, a syb value, the
 * wids it holds, the referring wid and cid, a search query, a hot value, ctag and extra info.
 * Position, an isSend value and an rseq counter are stored as well.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LPlwEvent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public String id;

    public String plid;

    public String cid;

    public String refer;

    public int position;

    public int isSend;

    public long syb;

    public String wids;

    public String referWid;

    public String referCid;

    public String query;

    public long rseq;

    public String ctag;

    public int hot;

    public String otherInfo;

    /**
     * Sets only plid, refer and the id joined from plid, refer and position; position itself stays
     * 0 and every other field keeps its default. Example: plid p9, refer search, position 2 gives
     * p9search2.
     */
    public LPlwEvent(String plid, int position, String refer) {
        this.plid = plid;
        this.refer = refer;
        this.id = plid + refer + position;
    }

    /**
     * Restores every field from stored values; id is taken as given, and wids stays a single
     * string.
     */
    public LPlwEvent(String id, String plid, String refer, String cid, long syb, String wids,
                     String referWid, String referCid, long rseq, String query, int isSend, int position, String ctag,
                     int hot, String otherInfo) {
        this.id = id;
        this.plid = plid;
        this.refer = refer;
        this.cid = cid;
        this.syb = syb;
        this.wids = wids;
        this.referWid = referWid;
        this.referCid = referCid;
        this.rseq = rseq;
        this.query = query;
        this.isSend = isSend;
        this.position = position;
        this.ctag = ctag;
        this.hot = hot;
        this.otherInfo = otherInfo;
    }
}
