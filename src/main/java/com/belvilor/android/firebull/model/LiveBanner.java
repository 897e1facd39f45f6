/*
 * Banner for live screens that adds a float pop-up window style to Banner.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Banner;

public class LiveBanner extends Banner {

	/**
	 * 弹窗效果
	 */
	@Expose
	public float popWinStyle;
}
