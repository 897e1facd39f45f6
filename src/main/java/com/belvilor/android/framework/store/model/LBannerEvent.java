/*
 * Records one banner exposure event with a position, an isSend value, a type, an rseq counter and
 * a referring cid. The full constructor restores every field. The four-argument one derives the id
 * from opid, qdid and refer, and sets only id, refer and rseq.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LBannerEvent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public String id;

    public String opid;

    public String qdid;

    public String refer;

    public int position;

    public int isSend;

    public String type;

    public long rseq;

    public String referCid;

    public LBannerEvent() {

    }

    public LBannerEvent(String id, String opid, String qdid, String refer,
                        long rseq, int position, int isSend, String type,
                        String referCid) {
        super();
        this.id = id;
        this.opid = opid;
        this.qdid = qdid;
        this.refer = refer;
        this.position = position;
        this.isSend = isSend;
        this.type = type;
        this.rseq = rseq;
        this.referCid = referCid;
    }

    public LBannerEvent(String opid, String qdid, String refer, long rseq) {
        super();
        // Plain string concatenation with no separator: opid o1, qdid q2, refer home gives
        // o1q2home, and a null part becomes the text null. opid and qdid themselves stay unset.
        this.id = opid + qdid + refer;
        this.refer = refer;
        this.rseq = rseq;
    }
}
