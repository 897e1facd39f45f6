/*
 * Shows one comment on a video: the commenter's avatar, nickname, chat-style time and text. When
 * the comment is addressed to another user, a coloured reply prefix comes first. Tapping the
 * avatar opens the commenter's profile after the base click forwarding, and long presses are
 * handed to the adapter's long-click listener. The three constructors perform the same inflation
 * and view binding.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.VideoComment;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 评论卡片
 * 
 */
public class CardCommentView extends AbstractCard<VideoComment> implements View.OnLongClickListener {

	public CircleImageView mUserPicIv;
	public TextView mUserNickName;
	public TextView mCommentTime;
	public TextView mCommentContent;

	/**
	 * Reused across binds and cleared before each reply is built, so text from a previous row
	 * never carries over.
	 */
	public SpannableStringBuilder mSpanBuilder;
	/**
	 * Format string from resources; the at-user's nickname is substituted into it to form the
	 * reply prefix.
	 */
	public String mPlaceHolder;

	public CardCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout.inflate(mContext, R.layout.list_item_comment, this);

		mUserPicIv = (CircleImageView) findViewById(R.id.cir_comment_user_pic);
		mUserNickName = (TextView) findViewById(R.id.tv_comment_user_name);
		mCommentTime = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContent = (TextView) findViewById(R.id.tv_comment_content);
		mPlaceHolder = mContext.getString(R.string.comment_reply);
		mSpanBuilder = new SpannableStringBuilder();

		mUserPicIv.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public CardCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		RelativeLayout.inflate(mContext, R.layout.list_item_comment, this);
		
		mUserPicIv = (CircleImageView) findViewById(R.id.cir_comment_user_pic);
		mUserNickName = (TextView) findViewById(R.id.tv_comment_user_name);
		mCommentTime = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContent = (TextView) findViewById(R.id.tv_comment_content);
		mPlaceHolder = mContext.getString(R.string.comment_reply);
		mSpanBuilder = new SpannableStringBuilder();

		mUserPicIv.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public CardCommentView(Context context, String temp) {
		super(context, temp);
		RelativeLayout.inflate(mContext, R.layout.list_item_comment, this);
		
		mUserPicIv = (CircleImageView) findViewById(R.id.cir_comment_user_pic);
		mUserNickName = (TextView) findViewById(R.id.tv_comment_user_name);
		mCommentTime = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContent = (TextView) findViewById(R.id.tv_comment_content);
		mPlaceHolder = mContext.getString(R.string.comment_reply);
		mSpanBuilder = new SpannableStringBuilder();

		mUserPicIv.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mUserPicIv) {
			if (mItemObj.user != null) {
				UserInfoActivity.invoke(mContext, mItemObj.user);
			}
		}
	}

	/**
	 * Returns the adapter listener's result, so that listener decides whether the press is
	 * consumed. With no adapter or no listener, false lets the press fall through.
	 */
	@Override
	public boolean onLongClick(View v) {
		AbsRecCardAdapter<VideoComment> adapter = mAdapter;
		if (adapter != null) {
			if (adapter.mItemLongClickListener != null) {
				return adapter.mItemLongClickListener.onItemLongClick(mItemObj);
			}
		}
		return false;
	}

	@Override
	public void setCardContent(VideoComment obj, int position, ViewGroup list) {
		// Comments with no user are skipped, and the previous content stays shown.
		if(obj == null || obj.user == null){
			return;
		}
		UserInfo user = obj.user;
		mItemObj = obj;
		ImageLoaderUtil.loadImage(user.picAddress, mUserPicIv);
		mUserNickName.setText(obj.user.nickName);
		mCommentTime.setText(DateHelper.getChatTimeStr(obj.createTime));

		// A plain comment is set as it is; a reply gets a formatted, coloured prefix ahead of the
		// content.
		if (obj.atUser == null) {
			mCommentContent.setText(obj.content);
		} else {
			mSpanBuilder.clear();
			mSpanBuilder.append(String.format(mPlaceHolder, obj.atUser.nickName));
			int color = mContext.getResources().getColor(R.color.red_normal);
			// The span covers only the prefix just appended, from 0 to its length, and
			// SPAN_EXCLUSIVE_EXCLUSIVE stops it from growing over text appended next. For a
			// 10-character prefix, characters 0 to 9 are coloured, and the comment content
			// starting at 10 keeps the default colour.
			mSpanBuilder.setSpan(new ForegroundColorSpan(color), 0, mSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpanBuilder.append(obj.content);
			mCommentContent.setText(mSpanBuilder);
		}
	}

}
