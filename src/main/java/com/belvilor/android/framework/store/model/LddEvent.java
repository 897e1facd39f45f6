/*
 * Records one exposure event for the item lid shown by user uid, with refer, ctag, position, an
 * isSend value, an rseq counter and extra info.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LddEvent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public String id;

    public String lid;

    public String uid;

    public String refer;

    public String ctag;


    public int position;

    public int isSend;


    public long rseq;


    public String otherinfo;

    public LddEvent() {
    }

    public LddEvent(String id) {
        this.id = id;
    }

    /**
     * Sets lid, refer and rseq and builds id from lid, refer and position joined as text. uid,
     * ctag and position are not stored. Example: lid 5, refer hot, position 0 gives 5hot0.
     */
    public LddEvent(String lid, int position, String refer, long rseq) {
        this.lid = lid;
        this.refer = refer;
        this.rseq = rseq;
        this.id = lid + refer + position;
    }

    /**
     * Parameter order puts rseq before position and isSend, unlike field order, so callers must
     * follow this signature.
     */
    public LddEvent(String id, String lid, String uid, String refer, String ctag, long rseq, int position, int isSend,
                        String otherinfo) {
        this.id = id;
        this.lid = lid;
        this.uid = uid;
        this.refer = refer;
        this.ctag = ctag;
        this.rseq = rseq;
        this.position = position;
        this.isSend = isSend;
        this.otherinfo = otherinfo;
    }
}
