/*
 * Gson model for the account balance carried in asset-update messages.
 */
package com.belvilor.android.firebull.im.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 用户相关金额
 */
public class ImAsset extends DataContent {

	@Expose
	public long balance;

}
