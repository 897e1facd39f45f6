/*
 * Records one article exposure event by articleId, with refer, ctag, position, an isSend value, an
 * rseq counter and extra info.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LarticleEvent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public String id;

    public String articleId;

    public String refer;

    public String ctag;

    public int position;

    public int isSend;

    public String otherinfo;

    public long rseq;

    public LarticleEvent(){

    }

    public LarticleEvent(String id) {
        this.id = id;
    }

    /**
     * Stores articleId, refer and rseq, and builds id from articleId, refer and position; position
     * itself stays 0. Example: article 42, position 5, refer home gives 42home5.
     */
    public LarticleEvent(String articleId, int position, String refer, long rseq) {
        this.articleId = articleId;
        this.refer = refer;
        this.rseq = rseq;
        this.id = articleId + refer + position;
    }

    /**
     * Restores every field from stored values, taking id as given.
     */
    public LarticleEvent(String id, String articleId, String refer, int position, int isSend,
                    long rseq, String ctag, String otherinfo) {
        super();
        this.id = id;
        this.articleId = articleId;
        this.refer = refer;
        this.ctag = ctag;
        this.position = position;
        this.isSend = isSend;
        this.rseq = rseq;
        this.otherinfo = otherinfo;
    }
}
