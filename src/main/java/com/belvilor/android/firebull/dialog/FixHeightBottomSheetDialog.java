/*
 * Shows a bottom sheet dialog that can open at a set pixel height. Both setContentView overloads
 * record the content view, and onStart then sizes that view to the height given with setFixHeight,
 * so the height must be set before the dialog starts. With a height of zero or less, or no
 * recorded view, the sheet keeps its default size.
 */
package com.belvilor.android.firebull.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.R;

public class FixHeightBottomSheetDialog extends BottomSheetDialog {

    public View mContentView;
	public int mFixHeigth;
	
	public FixHeightBottomSheetDialog(@NonNull Context context) {
        this(context, R.style.bottom_sheet_dialog_style);
    }

    public FixHeightBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		this.mContentView = view;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		fixHeight();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		this.mContentView = view;
	}

	/**
	 * The content's parent is the sheet container. Setting the peek height equal to the fixed
	 * height makes the sheet first appear at that full height, so setFixHeight(600) gives 600 px
	 * of content and a 600 px peek. The container's gravity is then set to top and centre.
	 */
	private void fixHeight() {
		if(mContentView != null && mFixHeigth > 0) {
			View parent = (View) mContentView.getParent();
			BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
			ViewGroup.LayoutParams params = mContentView.getLayoutParams();		
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = mFixHeigth;
			behavior.setPeekHeight(params.height);

			
			CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
			coordinatorParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			parent.setLayoutParams(coordinatorParams);
		}
	}

	public void setFixHeight(int fixHeigth) {
		mFixHeigth = fixHeigth;
	}
}
