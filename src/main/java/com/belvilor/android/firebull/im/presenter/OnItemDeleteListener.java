/*
 * Callback for a request to delete the list item at a position.
 */
package com.belvilor.android.firebull.im.presenter;

public interface OnItemDeleteListener {

	/**
	 * item点击删除事件监听
	 */
	void onDeleteMsg(int position);
}
