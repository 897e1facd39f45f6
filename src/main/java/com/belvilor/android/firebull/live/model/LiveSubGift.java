/*
 * Maps one gift variant with its id, count, remark and an int combo flag.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LiveSubGift implements Serializable {
	@Expose
	public String giftId;
	@Expose
	public int num;
	@Expose
	public String remark;
	@Expose
	public int isCombo;

	public boolean isCombo() {
		// Only exactly 1 counts as combo; 0, 2 or any other value returns false.
		return isCombo == 1;
	}

	public static final long serialVersionUID = -1227939717518142102L;
}
