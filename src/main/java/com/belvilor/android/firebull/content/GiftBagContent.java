/*
 * Gson response for gift packs: success flag, firstFc, the GiftBag list from giftPackList, and the
 * GiftInBag list from userGiftPackWrapperList.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.GiftBag;
import com.belvilor.android.firebull.model.GiftInBag;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class GiftBagContent extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public int firstFc;

	@Expose
	public List<GiftBag> giftPackList;

	@Expose
	public List<GiftInBag> userGiftPackWrapperList;
}
