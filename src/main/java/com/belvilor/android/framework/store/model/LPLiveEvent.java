/*
 * Records one exposure of a live item in a list, identified by lsid and uid, with position, refer,
 * live status, an rseq counter, a ctag and extra info.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LPLiveEvent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public String id;

    public String lsid;

    public String uid;

    public String refer;

    public int position;

    public int isSend;

    public int liveStatus;

    public long rseq;

    public String ctag;

    public String otherInfo;

    /**
     * Sets only lsid, refer and the derived id; uid, liveStatus, rseq, position and the rest stay
     * at defaults.
     */
    public LPLiveEvent(String lsid, int position, String refer) {
        this.lsid = lsid;
        this.refer = refer;
        // Joins lsid, refer and position as text: lsid 88, refer feed, position 3 gives 88feed3.
        this.id = lsid + refer + position;
    }

    /**
     * Restores every field, taking id as given rather than rebuilding it.
     */
    public LPLiveEvent(String id, String lsid, String uid, String refer, int liveStatus, long rseq, int isSend,
                       int position, String ctag, String otherInfo) {
        this.id = id;
        this.lsid = lsid;
        this.uid = uid;
        this.refer = refer;
        this.liveStatus = liveStatus;
        this.rseq = rseq;
        this.isSend = isSend;
        this.position = position;
        this.ctag = ctag;
        this.otherInfo = otherInfo;
    }
}
