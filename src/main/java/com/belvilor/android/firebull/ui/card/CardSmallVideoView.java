/*
 * Card for one video laid out three to a row. The cover height is fixed from the screen width when
 * the card is built. Binding takes one of two paths. If the card has a video, it shows the cover,
 * the score, and a counter whose value and icon depend on the refer tag. If the card is a draft
 * with no video, it hides the score, labels the card as a draft, and loads a cover from a record
 * read through the local VideoRecordDao. In either case it ends by passing the card to
 * analyticsScanedWids.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.content.VideoRecord;
import com.belvilor.android.firebull.store.VideoRecordDao;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CardSmallVideoView extends AbstractCard<CardContent.Card>{

	public ImageView mVideoPicIv;
	public TextView mVideoDiamondCountTv;
	public TextView mVideoVoteCountTv;

	public CardSmallVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardSmallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CardSmallVideoView(Context context, String refer) {
		super(context, refer);
		init();
	}

	/**
	 * Splits the screen width, less 5dp, across three columns. For example, on a 1080px screen at
	 * density 3 this gives (1080 - 15) / 3 = 355.
	 */
	private int getCardWidth(){
		return (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 5)) / 3;
	}

	/**
	 * Gives a 2:3 width-to-height cover. For example, 355 * 3 / 2 = 532 after integer division.
	 */
	private int getCardHeight(int cardWidth){
		return cardWidth * 3 / 2;
	}

	private void init(){
		RelativeLayout.inflate(getContext(), R.layout.list_item_card_small_video, this);
		mVideoPicIv = (ImageView) findViewById(R.id.img_video_pic);
		mVideoDiamondCountTv = (TextView) findViewById(R.id.tv_video_diamond);
		mVideoVoteCountTv = (TextView) findViewById(R.id.tv_video_vote_count);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoPicIv.getLayoutParams();
		layoutParams.height = getCardHeight(getCardWidth());
	}

	@Override
	public void setCardContent(CardContent.Card itemObj, int mPosition,	ViewGroup partentView) {
		if(itemObj == null){
			return;
		}

		this.mItemObj = itemObj;
		this.mPosition = mPosition;

		if(mItemObj.video != null){
			// Visibility is restored here because the draft branch hides this view, and a recycled
			// card may come from that branch.
			mVideoDiamondCountTv.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(mItemObj.video.imgUrl, mVideoPicIv);
			mVideoDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(mItemObj.video.totalScore));
			// TextUtils.equals tolerates a null mRefer. A refer that matches none of the four tags
			// leaves the counter's text and icon as they were from the previous bind.
			if(TextUtils.equals(mRefer, "puser_pub")){
				// On a publishing list, the owner of the video sees the play count, while anyone
				// else sees the like count with the like icon.
				if(Session.getInstance().isCurrentUser(mItemObj.video.publisher.uid)){
					mVideoVoteCountTv.setText(String.valueOf(mItemObj.video.playCount));
					mVideoVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_me_publish, 0, 0, 0);
				}else{
					mVideoVoteCountTv.setText(String.valueOf(mItemObj.video.likeCount));
					mVideoVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_me_like, 0, 0, 0);
				}
			}else if(TextUtils.equals(mRefer, "puser_like")){
				mVideoVoteCountTv.setText(String.valueOf(mItemObj.video.likeCount));
				mVideoVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_me_like, 0, 0, 0);
			}else if(TextUtils.equals(mRefer, "puser_praise")){
				mVideoVoteCountTv.setText(String.valueOf(mItemObj.video.ups));
				mVideoVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_huoniu_small, 0, 0, 0);
			}else if(TextUtils.equals(mRefer, "puser_share")){
				mVideoVoteCountTv.setText(String.valueOf(mItemObj.video.assistCount));
				mVideoVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_me_boost, 0, 0, 0);
			}
		}else if("draft".equals(mItemObj.ct)){
			mVideoDiamondCountTv.setVisibility(View.GONE);
			mVideoVoteCountTv.setText(R.string.draft);
			mVideoVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_me_drafts, 0, 0, 0);
			VideoRecordDao videoRecordDao = (VideoRecordDao) DaoManager.getInstance().getDao(VideoRecord.class);
			// Only one record is requested; when none exists, a bundled default image is shown
			// instead of a network load.
			VideoRecord videoRecord = videoRecordDao.loadLimitByDesc(1);
			if(videoRecord == null){
				mVideoPicIv.setImageResource(R.mipmap.ic_video_small_default);
			}else{
				ImageLoaderUtil.loadImage(videoRecord.imgUrl, mVideoPicIv);
			}
		}
		// On the draft path, video is null here and is passed on as null.
		analyticsScanedWids(mItemObj, mItemObj.video);
	}
}
