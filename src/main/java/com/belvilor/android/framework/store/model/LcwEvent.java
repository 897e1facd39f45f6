/*
 * Records one exposure event for the item lid, with refer, an rseq counter, extra info, position
 * and an isSend value.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LcwEvent implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	public String id;

	public String lid;

	public String refer;

	public long rseq;

	public String otherinfo;

	public int position;

	public int isSend;

	public LcwEvent() {

	}


	public LcwEvent(String id) {
		super();
		this.id = id;
	}

	/**
	 * Builds id from lid, refer and position with no separator, but leaves the position field at
	 * 0. Example: lid L7, position 1, refer tab gives L7tab1.
	 */
	public LcwEvent(String lid, int position, String refer, long rseq) {
		this.lid = lid;
		this.refer = refer;
		this.rseq = rseq;
		this.id = lid + refer + position;
	}

	/**
	 * Restores every field, with id taken as given rather than rebuilt.
	 */
	public LcwEvent(String id, String lid, String refer, int position, int isSend, String otherinfo, long rseq) {
		super();
		this.id = id;
		this.lid = lid;
		this.refer = refer;
		this.rseq = rseq;
		this.position = position;
		this.isSend = isSend;
		this.otherinfo = otherinfo;
	}

}
