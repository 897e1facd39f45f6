/*
 * Card for one search-result video laid out two to a row. The layout is inflated once at
 * construction, and the cover image's height is fixed from the screen width at that point. Each
 * call to setCardContent stores the item and its position, and sets the right margin from whether
 * the position is odd or even. It then fills the cover, title, publisher avatar, nickname and like
 * count from the card's video, and finally passes the card and its video to analyticsScanedWids.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.ui.widget.roundimage.RoundedImageView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CardSearchVideoView extends AbstractCard<CardContent.Card>{

	public RoundedImageView mVideoPicIv;
	public TextView mVideoTitleTv;
	public CircleImageView mUserPicIv;
	public TextView mUserNameTv;
	public TextView mLikeCountTv;

	public CardSearchVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardSearchVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CardSearchVideoView(Context context, String refer) {
		super(context, refer);
		init();
	}

	/**
	 * Splits the screen width, less 10dp, between two columns. For example, on a 1080px-wide
	 * screen at density 3, 10dp is 30px, so the width is (1080 - 30) / 2 = 525.
	 */
	private int getCardWidth(){
		return (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 10)) / 2;
	}

	/**
	 * Keeps a 168:262 width-to-height ratio, multiplying before dividing so integer division loses
	 * less. For example, 525 * 262 / 168 = 818.
	 */
	private int getCardHeight(int cardWidth){
		return cardWidth *  262 / 168;
	}

	private void init(){
		RelativeLayout.inflate(getContext(), R.layout.list_item_card_search_video, this);
		mVideoPicIv = (RoundedImageView) findViewById(R.id.img_video_pic);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mUserPicIv = (CircleImageView) findViewById(R.id.cir_user_pic);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mLikeCountTv = (TextView) findViewById(R.id.tv_like_count);

		// The inflated params are changed in place before the first layout pass, so they take
		// effect without calling requestLayout. The cast assumes the cover's parent in this layout
		// is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoPicIv.getLayoutParams();
		layoutParams.height = getCardHeight(getCardWidth());
	}

	@Override
	public void setCardContent(CardContent.Card itemObj, int mPosition, ViewGroup partentView) {
		if(itemObj == null){
			return;
		}

		this.mItemObj = itemObj;
		this.mPosition = mPosition;

		RelativeLayout cardConetent = (RelativeLayout) findViewById(R.id.rlayout_search_video);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardConetent.getLayoutParams();
		// Odd positions get a 10dp right margin and even ones get zero. The else branch resets the
		// margin so that a reused card does not keep the margin from its previous position.
		if(mPosition % 2 != 0){
			layoutParams.rightMargin = ScreenUtil.dip2px(mContext, 10);
		}else{
			layoutParams.rightMargin = ScreenUtil.dip2px(mContext, 0);
		}

		// video and its publisher are used without null checks, so a card lacking either throws
		// here.
		ImageLoaderUtil.loadImage(mItemObj.video.imgUrl, mVideoPicIv);
		mVideoTitleTv.setText(mItemObj.video.title);
		ImageLoaderUtil.loadImage(mItemObj.video.publisher.picAddress, mUserPicIv);
		mUserNameTv.setText(String.valueOf(mItemObj.video.publisher.nickName));
		mLikeCountTv.setText(CommonUtil.getFilterCount(mItemObj.video.likeCount));

		analyticsScanedWids(mItemObj, mItemObj.video);
	}
}
