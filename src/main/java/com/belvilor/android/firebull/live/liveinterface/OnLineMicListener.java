/*
 * Callback contract for linking a user's mic: openMic and closeMic return a boolean, success
 * callbacks receive the affected OnLineMic plus a description, and failure callbacks receive an
 * error code plus a description.
 */
package com.belvilor.android.firebull.live.liveinterface;

import com.belvilor.android.firebull.live.model.OnLineMic;

public interface OnLineMicListener {
		public boolean openMic();
		public boolean closeMic();
		public void onLineMicSuccess(OnLineMic mOnLineMic, String desc);
		public void onLineMicFail(String code, String desc);
		public void offLineMicSuccess(OnLineMic mOnLineMic, String desc);
		public void offLineMicFail(String code, String desc);
		public void onLineMicUpdate(OnLineMic mOnLineMic);
		public void grapMicSuccess(OnLineMic mOnLineMic, String desc);
		public void grapMicFail(String code, String desc);
		public void banMicSuccess(OnLineMic mOnLineMic, String desc);
		public void unBanMicSuccess(OnLineMic mOnLineMic, String desc);
}
