/*
 * Row showing a user's nickname, assist count and diamond amount for a video, drawn from the same
 * layout as CardVideoAppreciateView. setCardContent stores the item and position, and then
 * setValueInfo writes the three text fields.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.VideoDiamond;
import com.belvilor.android.firebull.utils.UIUtils;

/**
 * 视频受邀分成达人
 * 
 */

public class CardVideoDiamondView extends AbstractCard<VideoDiamond> {

	public TextView mUserNameTv;
	public TextView mUserIdentifyTv;
	public TextView mDiamondTv;

	public CardVideoDiamondView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardVideoDiamondView(Context context, String refer) {
		super(context, refer);
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_video_diamond,this);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserIdentifyTv = (TextView) findViewById(R.id.tv_user_identify);
		mDiamondTv = (TextView) findViewById(R.id.tv_video_diamond);
	}

	private void setValueInfo() {
		mUserNameTv.setText(mItemObj.nickName);
		// String.valueOf makes the count display as text. An int passed straight to setText would
		// be looked up as a string resource id instead.
		mUserIdentifyTv.setText(String.valueOf(mItemObj.assistCount));
		// The diamond value is formatted by UIUtils.getDouble2String rather than shown raw.
		mDiamondTv.setText(UIUtils.INSTANCE.getDouble2String(mItemObj.diamond));
	}

	@Override
	public void setCardContent(VideoDiamond itemObj, int mPosition, ViewGroup partentView) {
		// A null item is ignored, and the row keeps whatever it showed before.
		if(itemObj == null){
			return;
		}

		this.mItemObj = itemObj;
		this.mPosition = mPosition;

		setValueInfo();
	}
}
