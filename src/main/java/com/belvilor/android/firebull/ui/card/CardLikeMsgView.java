/*
 * Renders a "like" message about a video. init inflates the layout, caches the views, registers
 * clicks on the avatar and the card, and turns on the base class's long-click handling.
 * setCardContent stores the item and position, then setValueInfo fills the video thumbnail and
 * status, avatar, title, content and time. A tap on the card opens the player only for a video
 * whose status is 1 or lower, and logs an event. A tap on the avatar opens the sender's profile.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.SystemMessage;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardLikeMsgView extends AbsMessageCardView implements View.OnClickListener{
	public TextView mMsgTitleTv;
	public TextView mMsgTimeTv;
	public CircleImageView mUserPiciv;
	public TextView mMsgVideoTitleTv;
	public ImageView mMsgVideoIv;
	public TextView mVideoStatusTv;
	public RelativeLayout mVideoPicRl;
	public ImageView mVideoPlayIv;
	
	public CardLikeMsgView(Context context,String refer) {
		super(context,refer);
		init();
	}

	public CardLikeMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.list_item_like_msg, this);

		mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
		mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
		mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mMsgVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mMsgVideoIv = (ImageView) findViewById(R.id.iv_video_msg_pic);
		mVideoStatusTv = (TextView) findViewById(R.id.tv_video_status);
		mVideoPicRl = (RelativeLayout) findViewById(R.id.rl_video_pic);
		mVideoPlayIv = (ImageView) findViewById(R.id.iv_play_video);
		
		mUserPiciv.setOnClickListener(this);
		setOnClickListener(this);
		this.setViewOnLongClickListener();
	}
	
	private void setValueInfo() {
		// With no video the thumbnail block is INVISIBLE rather than GONE, so it keeps its space
		// and rows stay aligned.
		if (mItemObj.video == null) {
			mVideoPicRl.setVisibility(View.INVISIBLE);
		}else{
			mVideoPicRl.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(mItemObj.video.getShareImg(), mMsgVideoIv);
			// Status 2 and status 99 each get their own label and hide the play icon; any other
			// status shows the play icon and no label.
			if (mItemObj.video.status == 2) {
				mVideoStatusTv.setVisibility(View.VISIBLE);
				mVideoStatusTv.setText(mContext.getString(R.string.s_video_underline));
				mVideoPlayIv.setVisibility(View.GONE);
			}else if(mItemObj.video.status == 99){
				mVideoStatusTv.setVisibility(View.VISIBLE);
				mVideoStatusTv.setText(mContext.getString(R.string.s_video_delete));
				mVideoPlayIv.setVisibility(View.GONE);
			}else{
				mVideoStatusTv.setVisibility(View.GONE);
				mVideoPlayIv.setVisibility(View.VISIBLE);
			}
		}
		// A missing user passes an empty address instead of dereferencing null.
		ImageLoaderUtil.loadImage(mItemObj.user == null ? "" : mItemObj.user.picAddress, mUserPiciv);
		mMsgTitleTv.setText(mItemObj.title);
		mMsgVideoTitleTv.setText(mItemObj.content);
		// createTime is turned into a string before DateHelper converts it for display.
		mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
		// Repeats the registration done in init.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			// Playback needs a bound item with a video whose status is at most 1, so status 0 or 1
			// opens the player, while 2 or 99 does nothing.
			if(mItemObj != null && mItemObj.video != null && mItemObj.video.status <= 1){
				PlayVideoActivity.invoke(mContext, mItemObj.video.wid);
				Analytics.getInstance().event("ldwc","wid:"+mItemObj.video.wid,"refer:" + mRefer, "ctag:"+mItemObj.video.ctag);
			}
		} else if (mUserPiciv == v) {
			UserInfoActivity.invoke(mContext, mItemObj.user);
		}
		
	}

	@Override
	public void setCardContent(SystemMessage obj, int position, ViewGroup parent) {
		// A null message leaves the previous binding shown.
		if (obj == null) {
			return;
		}
		mItemObj = obj;
		mPosition = position;
		setValueInfo();
		analyticsScanUsers();
	}

}
