/*
 * Shows a comment notification card with the commenter's avatar, the title, the comment text and
 * the time. When a video is attached, it also shows the video's cover with either a status label
 * or a play icon. Tapping the card opens the video player for playable videos and logs a click
 * event, and tapping the avatar opens the commenter's profile. Both paths first run the base click
 * handling, which notifies the adapter.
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

/**
 * @ClassName: CardCommentMsgView
 */

public class CardCommentMsgView extends AbsMessageCardView implements View.OnClickListener {

    /**
     * 系统消息标题
     */
    public TextView mMsgTitleTv;

    /**
     * 系统消息日期
     */
    public TextView mMsgTimeTv;
    public CircleImageView mUserPiciv;
    /**
     * 评论的视频标题
     */
    public TextView mMsgVideoTitleTv;
    /**
     * 评论的视频封面图
     */
    public ImageView mMsgVideoIv;
    public TextView mVideoStatusTv;
    public RelativeLayout mVideoPicRl;
    public ImageView mVideoPlayIv;

    public CardCommentMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardCommentMsgView(Context context, String temp) {
        super(context, temp);
        init();
    }

    /**
     * Binds each sub-view from the inflated layout; the avatar and the card share this click
     * handler.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_comment_msg, this);

        mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
        mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
        mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mMsgVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
        mMsgVideoIv = (ImageView) findViewById(R.id.iv_video_msg_pic);
        mVideoStatusTv = (TextView) findViewById(R.id.tv_video_status);
        mVideoPicRl = (RelativeLayout) findViewById(R.id.rl_video_pic);
        mVideoPlayIv = (ImageView) findViewById(R.id.iv_play_video);
        mUserPiciv.setOnClickListener(this);
        this.setOnClickListener(this);
        setViewOnLongClickListener();
    }

    private void setValueInfo() {
        // INVISIBLE rather than GONE keeps the cover area's space, so the rest of the row stays
        // positioned as if the cover were there.
        if (mItemObj.video == null) {
            mVideoPicRl.setVisibility(INVISIBLE);
        } else {
            mVideoPicRl.setVisibility(VISIBLE);
            ImageLoaderUtil.loadImage(mItemObj.video.getShareImg(), mMsgVideoIv);
            // 2: taken down, 99: deleted
            if (mItemObj.video.status == 2) {
                mVideoStatusTv.setVisibility(VISIBLE);
                mVideoStatusTv.setText(mContext.getString(R.string.s_video_underline));
                mVideoPlayIv.setVisibility(GONE);
            } else if (mItemObj.video.status == 99) {
                mVideoStatusTv.setVisibility(VISIBLE);
                mVideoStatusTv.setText(mContext.getString(R.string.s_video_delete));
                mVideoPlayIv.setVisibility(GONE);
            } else {
                mVideoStatusTv.setVisibility(GONE);
                mVideoPlayIv.setVisibility(VISIBLE);
            }
        }
        ImageLoaderUtil.loadImage(mItemObj.user == null ? "" : mItemObj.user.picAddress, mUserPiciv);
        mMsgTitleTv.setText(mItemObj.title);
        mMsgVideoTitleTv.setText(mItemObj.content);
        mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));

        // Re-registers the card click listener on each bind.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, so the adapter's item listener hears avatar
        // taps too, not only card taps.
        super.onClick(v);
        if (v == this) {
            if (mItemObj != null && mItemObj.video != null) {
                // Only status values up to 1 open the player. Statuses 2 and 99 fail this check,
                // so labelled cards do nothing on tap. The logged event carries the video id, the
                // refer and the ctag.
                if (mItemObj.video.status <= 1) {
                    PlayVideoActivity.invoke(mContext, mItemObj.video.wid);

                    Analytics.getInstance().event("ldwc", "wid:" + mItemObj.video.wid, "refer:" + mRefer,
                            "ctag:" + mItemObj.video.ctag);
                }
            }
        } else if (mUserPiciv == v) {
            if (mItemObj != null) {
                UserInfoActivity.invoke(mContext, mItemObj.user);
            }
        }
    }

    /**
     * Ignores null input; otherwise it stores the item and position before setValueInfo, which
     * reads them.
     */
    @Override
    public void setCardContent(SystemMessage obj, int position, ViewGroup list) {
        if (obj == null) {
            return;
        }
        this.mItemObj = obj;
        this.mPosition = position;
        setValueInfo();
        analyticsScanUsers();
    }
}
