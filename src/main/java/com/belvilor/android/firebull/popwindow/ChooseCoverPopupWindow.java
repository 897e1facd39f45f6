/*
 * Reuses the action popup, but before each show it rebuilds the menu and then drops share and
 * delete from the reveal list. As a result, both items stay hidden when the menu animates in.
 */
package com.belvilor.android.firebull.popwindow;

import android.content.Context;
import android.view.View;

public class ChooseCoverPopupWindow extends ActionPopupWindow implements View.OnClickListener {

	public OnSelectFromCameraListener mListener;

	public interface OnSelectFromCameraListener {
		public void onSelectFromCamera();
	}

	public ChooseCoverPopupWindow(Context context) {
		super(context);
	}

	@Override
	public void show() {
		// Must run before super.show so that the delayed reveal sees the trimmed list.
		setMenuItem();
		super.show();
	}

	public void setOnSelectFromCameraListener(OnSelectFromCameraListener mListener) {
		this.mListener = mListener;
	}

	private void setMenuItem() {
		resetMenuContainer();
		this.mMenuItemViews.remove(mTvShare);
		this.mMenuItemViews.remove(mTvDelete);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
