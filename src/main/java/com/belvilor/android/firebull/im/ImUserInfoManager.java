package com.belvilor.android.firebull.im;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupSystemElem;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.framework.utils.JsonUtil;

import java.nio.charset.Charset;

/**
 * Reads the app's extension data (ImExtUserInfo, UTF-8 JSON) out of IM elements: the data of a
 * custom element, or the user data of a group system element.
 */
public class ImUserInfoManager {

	public static ImUserInfoManager instance;

	/**
	 * Lazy, unsynchronized singleton; it holds no state.
	 */
	public static ImUserInfoManager getInstance() {
		if (instance == null) {
			instance = new ImUserInfoManager();
		}
		return instance;
	}

	/**
	 * Never returns null: an element of another kind, without data or with data that does not
	 * parse gives an empty ImExtUserInfo (type null).
	 */
	public ImExtUserInfo getImExtUserInfo(TIMElem elem) {
		byte[] data = null;
		if (elem instanceof TIMCustomElem) {
			data = ((TIMCustomElem) elem).getData();
		} else if (elem instanceof TIMGroupSystemElem) {
			data = ((TIMGroupSystemElem) elem).getUserData();
		}
		ImExtUserInfo info = null;
		if (data != null && data.length > 0) {
			// fromJson logs and returns null on bad data.
			info = JsonUtil.fromJson(new String(data, Charset.forName("UTF-8")), ImExtUserInfo.class);
		}
		return info != null ? info : new ImExtUserInfo();
	}
}
