/*
 * Row showing a user's nickname and diamond amount for a video. It inflates the same layout as
 * CardVideoDiamondView, but leaves the identify line blank.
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

public class CardVideoAppreciateView extends AbstractCard<VideoDiamond> {

	public TextView mUserNameTv;
	public TextView mUserIdentifyTv;
	public TextView mDiamondTv;

	public CardVideoAppreciateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardVideoAppreciateView(Context context, String refer) {
		super(context, refer);
		init();
	}

	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.list_item_video_diamond, this);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserIdentifyTv = (TextView) findViewById(R.id.tv_user_identify);
		mDiamondTv = (TextView) findViewById(R.id.tv_video_diamond);
	}

	private void setValueInfo(){
		mUserNameTv.setText(mItemObj.nickName);
		// The identify field is blanked on every bind, so this card never shows that line's
		// content even though the shared layout has the field.
		mUserIdentifyTv.setText("");
		// The diamond value goes through UIUtils.getDouble2String, the same formatting the diamond
		// card uses.
		mDiamondTv.setText(UIUtils.INSTANCE.getDouble2String(mItemObj.diamond));
	}

	@Override
	public void setCardContent(VideoDiamond itemObj, int mPosition, ViewGroup partentView) {
		// A null item is ignored, and the row keeps its previous text.
		if(itemObj == null){
			return;
		}

		this.mItemObj = itemObj;
		this.mPosition = mPosition;

		setValueInfo();
	}
}
