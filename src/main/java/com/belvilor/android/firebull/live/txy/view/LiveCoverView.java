/*
 * Shows one poster as a square grid cell with an edit overlay that toggles whether the poster is
 * in the hosting LiveCoverPicActivity's selection set. The caller builds the view with a context
 * that is that activity, then calls initView with the inflated item layout, then setCoverView for
 * each poster bound. Selection state lives in the activity's getVideoSet(), not in the view. Each
 * toggle is reported back through updateSelectStatus().
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.Poster;
import com.belvilor.android.firebull.live.txy.invite_live.LiveCoverPicActivity;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class LiveCoverView extends RelativeLayout{
	/**
	 * Set only by the one-argument constructor; initView casts it to the activity.
	 */
	public Context context;
	public View mEditModel;
	public ImageView mImgEdit;
	public LiveCoverPicActivity mActivity;
	public ImageView coverImageView;

	public LiveCoverView(Context context) {
		super(context);
		this.context=context;
	}

	public LiveCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Must run before setCoverView, which uses the overlay, the check image and the cover image
	 * found here.
	 */
	public void initView(View view) {
		mActivity = (LiveCoverPicActivity) context;
		mEditModel = view.findViewById(R.id.v_edit_model);
		mImgEdit = (ImageView) view.findViewById(R.id.sdv_img_edit);
		LayoutParams editParams = (LayoutParams) mEditModel.getLayoutParams();
		// Three cells fit across the screen. For example, if getScreenWidth returns 1080 and
		// dip2px(…, 12) returns 36, each side is (1080 - 36) / 3 = 348, with integer division
		// dropping any remainder.
		editParams
				.width = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 12)) / 3;
		editParams
				.height = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 12)) / 3;
		mEditModel.setLayoutParams(editParams);

		RelativeLayout rlContent = (RelativeLayout) view.findViewById(R.id.layer_content);
		coverImageView = (ImageView) view.findViewById(R.id.cover_item_image_view);
		LayoutParams contentParams = (LayoutParams) rlContent.getLayoutParams();
		contentParams
				.width = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 12)) / 3;
		contentParams
				.height = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 12)) / 3;
		rlContent.setLayoutParams(contentParams);
	}

	/**
	 * Reads the edit mode and the selection set from mActivity, so initView must have run first.
	 */
	public void setCoverView(final Poster poster) {
		ImageLoaderUtil.loadImage(poster.url, coverImageView, R.mipmap.bg_default_firebull);
		if (mActivity.isEditMode() && poster.default_status != 1) {
			mEditModel.setVisibility(View.VISIBLE);
		} else {
			mEditModel.setVisibility(View.GONE);
		}
		mEditModel.setVisibility(mActivity.isEditMode()?View.VISIBLE:View.GONE);
		// The check image reflects current membership, so a recycled cell shows the right state
		// for the new poster.
		if (mActivity.getVideoSet().contains(poster)) {
			mImgEdit.setImageResource(R.mipmap.ic_selected);
		} else {
			mImgEdit.setImageResource(R.mipmap.ic_unselected);
		}
		mEditModel.setOnClickListener(view -> {
			// A poster whose url equals the activity's cover path cannot be selected or
			// unselected; a short message is shown and nothing changes.
			if (poster.url.equals(mActivity.getCoverPath())) {
				UIUtils.INSTANCE.showShortMessage(coverImageView, R.string.live_delete_pic_fail);
				return;
			}
			if (mActivity.getVideoSet().contains(poster)) {
				mImgEdit.setImageResource(R.mipmap.ic_unselected);
				mActivity.getVideoSet().remove(poster);
			} else {
				// Posters with default_status 1 can be removed from the set but never added.
				if (poster.default_status != 1) {
					mImgEdit.setImageResource(R.mipmap.ic_selected);
					mActivity.getVideoSet().add(poster);
				}
			}
			// Called after every toggle, including a click on a default poster that changed
			// nothing.
			mActivity.updateSelectStatus();
		});
	}

}
