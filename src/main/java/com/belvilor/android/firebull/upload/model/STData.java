package com.belvilor.android.firebull.upload.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.STSData;

/**
 * Reply to an upload request: the OSS credentials (STS) for the file, or a message when the server
 * refuses it.
 */
public class STData extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public STSData data;
}
