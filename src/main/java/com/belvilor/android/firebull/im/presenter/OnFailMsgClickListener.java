/*
 * Single-method callback that reports a failed message by its list position.
 */
package com.belvilor.android.firebull.im.presenter;

public interface OnFailMsgClickListener {

	void onSendFailMsg(int position);
}
