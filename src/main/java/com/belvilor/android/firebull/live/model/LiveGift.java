/*
 * Maps one gift from JSON, including an optional list of LiveSubGift variants and a corner mark.
 * getMaxLiveSubGift returns the first listed variant, or, when that list is empty or null, a
 * lazily built single-unit variant of the gift itself.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.util.List;

public class LiveGift implements Serializable {
	public static final String EMPTY_GIFT = "empty_gift";
	public static final String MORE_GIFT_NUM = "more_gift_num";

	public LiveSubGift mMaxLiveSubGift;

	@Expose
	public String giftId;
	@Expose
	public String name;
	@Expose
	public String pic;
	@Expose
	public int ticket;
	@Expose
	public int num;
	@Expose
	public int maxNum;
	@Expose
	public List<LiveSubGift> gifts;
	@Expose
	public LiveGiftMark cornermark;

	@Expose
	public String tabId;

	public static final long serialVersionUID = -1227939717518142102L;

	public LiveSubGift getMaxLiveSubGift() {
		if (CommonUtil.isEmpty(gifts)) {
			// Built only once, so a later change to giftId does not reach the cached copy.
			if (mMaxLiveSubGift == null) {
				// 添加该gift本身
				mMaxLiveSubGift = new LiveSubGift();
				mMaxLiveSubGift.num = 1;
				mMaxLiveSubGift.giftId = giftId;
			}

			return mMaxLiveSubGift;
		}

		// Index 0 is taken as the maximum, so the list order from the JSON decides the result.
		return gifts.get(0);
	}
}
