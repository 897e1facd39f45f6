/*
 * Video with download bookkeeping: a status code, a scan marker and a retry count, all ints that
 * start at 0.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class DownloadableVideo extends Video implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;
	public int downloadStatus;
	public int scaned;
	public int tryCount;
	
	public DownloadableVideo(){};
	public DownloadableVideo(String wid) {
		super(wid);
	}

    /**
     * Arguments come in the order status, tryCount, scaned, not in field order; this constructor
     * calls the no-argument Video constructor.
     */
    public DownloadableVideo(int downloadStatus, int tryCount,int scaned) {
		super();
		this.downloadStatus = downloadStatus;
		this.tryCount = tryCount;
		this.scaned = scaned;
	}
}
