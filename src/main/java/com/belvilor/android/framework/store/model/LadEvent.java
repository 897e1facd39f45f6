/*
 * Records one ad exposure event by adid, with refer, position, an isSend value, a type, an rseq
 * counter, a title and extra info.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LadEvent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public String id;

    public String adid;

    public String refer;

    public int position;

    public int isSend;

    public String type;

    public long rseq;

    public String title;

    public String otherinfo;

    public LadEvent() {

    }

    public LadEvent(String id, String adid, String refer, int position,
                    int isSend, String type, long rseq, String title, String otherinfo) {
        super();
        this.id = id;
        this.adid = adid;
        this.refer = refer;
        this.position = position;
        this.isSend = isSend;
        this.type = type;
        this.rseq = rseq;
        this.title = title;
        this.otherinfo = otherinfo;
    }

    /**
     * Derives id from cid, adid and refer joined as text, but cid is not stored. position, isSend,
     * type and title stay at defaults. Example: cid c1, adid a2, refer top gives c1a2top.
     */
    public LadEvent(String cid, String adid, String refer, long rseq) {
        super();
        this.id = cid + adid + refer;
        this.adid = adid;
        this.refer = refer;
        this.rseq = rseq;
    }
}
