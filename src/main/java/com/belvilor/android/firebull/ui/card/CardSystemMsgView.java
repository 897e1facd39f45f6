/*
 * Row for one system message. It shows the title, with an optional substring recoloured, a
 * relative time, and an optional video preview. In that preview, the video's status chooses
 * between a text label and a play icon. The row is its own click listener and opens the player
 * only for videos whose status is at most 1, logging an analytics event when it does.
 * setCardContent stores the item, fills the views through setValueInfo, then calls
 * analyticsScanUsers.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 系统消息
 */

public class CardSystemMsgView extends AbsMessageCardView implements View.OnClickListener{

	/**
	 * The video preview area is shown only when the message carries a video, along with the
	 * status label and play icon set below.
	 */
	public TextView mMsgTitleTv;
	public TextView mMsgTimeTv;
	public TextView mVideoStatusTv;
	public ImageView mVideoPlayIv;
	public ImageView mMsgVideoIv;
	public RelativeLayout mVideoPicRl;

	public CardSystemMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardSystemMsgView(Context context, String refer) {
		super(context, refer);
		init();
	}

	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.list_item_system_msg, this);
		mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
		mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
		mVideoStatusTv = (TextView) findViewById(R.id.tv_video_status);
		mVideoPlayIv = (ImageView) findViewById(R.id.iv_play_video);
		mMsgVideoIv = (ImageView) findViewById(R.id.iv_video_msg_pic);
		mVideoPicRl = (RelativeLayout) findViewById(R.id.rl_video_pic);
		// The row listens to its own clicks, which is why onClick compares v against this.
		// Long-click handling is wired through the inherited setViewOnLongClickListener.
		setOnClickListener(this);
		setViewOnLongClickListener();
	}

	private void setValueInfo() {
		if(mItemObj.video == null){
			mVideoPicRl.setVisibility(View.GONE);
		}else{
			mVideoPicRl.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(mItemObj.video.getShareImg(), mMsgVideoIv);
			// Status 2 and status 99 each show their own string resource and hide the play icon.
			// Any other status hides the label and shows the icon. Every branch sets both views,
			// so a recycled row cannot mix states.
			if(mItemObj.video.status == 2){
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
		// Only the first occurrence of red is recoloured. For example, title "ab-X-cd" with red
		// "X" gives start 3, and the span covers 3 to 4. If red is set but absent from the title,
		// the plain title is shown. title is assumed non-null whenever red is set.
		if(StringUtil.isNotNull(mItemObj.red)){
			if(mItemObj.title.contains(mItemObj.red)){
				SpannableString spannableString = new SpannableString(mItemObj.title);
				int start =  mItemObj.title.indexOf(mItemObj.red);
				spannableString.setSpan(new ForegroundColorSpan(
								mContext.getResources().getColor(R.color.color_33)), start, start + mItemObj.red.length(), 
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mMsgTitleTv.setText(spannableString);
			}else{
				mMsgTitleTv.setText(mItemObj.title);
			}
		}else{
			mMsgTitleTv.setText(mItemObj.title);
		}

		// createTime is turned into a string because DateHelper.transTimeToString takes its time
		// as text.
		mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
	}

	@Override
	public void onClick(View v) {
		if(v == this){
			// The null checks cover a click before any item is bound, or a message without a
			// video. Statuses above 1, such as the labelled 2 and 99, do nothing on click.
			if(mItemObj != null && mItemObj.video != null && mItemObj.video.status <= 1){
				PlayVideoActivity.invoke(mContext, mItemObj.video.wid);
				Analytics.getInstance().event("ldwc", "wid:" + mItemObj.video.wid, "refer:" + mRefer, "ctag:" + mItemObj.video.ctag);
			}
		}
	}

	@Override
	public void setCardContent(SystemMessage itemObj, int mPosition, ViewGroup partentView) {
		if(itemObj == null){
			return;
		}

		this.mItemObj = itemObj;
		this.mPosition = mPosition;		

		setValueInfo();
		analyticsScanUsers();
	}
}
