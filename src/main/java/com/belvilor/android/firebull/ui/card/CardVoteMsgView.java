/*
 * Binds a SystemMessage to a list card that shows a title, time, sender avatar and an optional
 * video preview, and routes taps either to video playback or to the sender's profile.
 * setCardContent stores the item and position in inherited fields, then setValueInfo fills every
 * view from that item. onClick later reads the same stored item, so a tap always acts on the last
 * bound message. Both constructors inflate the layout into this view and cache the child views
 * before any binding can happen.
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

public class CardVoteMsgView extends AbsMessageCardView implements View.OnClickListener{

    public TextView mMsgTitleTv;
    public TextView mMsgTimeTv;
    public CircleImageView mUserPiciv;

    public TextView mMsgVideoTitleTv;
    public ImageView mMsgVideoIv;
    public TextView mVideoStatusTv;
    public RelativeLayout mVideoPicRl;
    public ImageView mVideoPlayIv;

    public CardVoteMsgView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardVoteMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with this view as root makes the layout's children its own children before they
     * are cached. Both the card and the avatar send their clicks to onClick, and long clicks are
     * set up through setViewOnLongClickListener.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_vote_msg, this);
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
        setViewOnLongClickListener();
    }

    private void setValueInfo() {
        // With no video, the preview block is made INVISIBLE rather than GONE, so it still keeps
        // its space in the layout.
        if (mItemObj.video == null) {
            mVideoPicRl.setVisibility(INVISIBLE);
        } else {
            mVideoPicRl.setVisibility(VISIBLE);
            ImageLoaderUtil.loadImage(mItemObj.video.getShareImg(), mMsgVideoIv);
            // Status 2 and status 99 each show a text label in place of the play icon, and any
            // other status hides the label and shows the icon. Every branch sets both views, so a
            // reused card carries nothing over from its last item.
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
        // A missing user passes an empty string as the image address, so the user's fields are
        // never read when it is null.
        ImageLoaderUtil.loadImage(mItemObj.user == null ? "" : mItemObj.user.picAddress, mUserPiciv);
        mMsgTitleTv.setText(mItemObj.title);

        mMsgVideoTitleTv.setText(mItemObj.content);
        // createTime is turned into its decimal string before DateHelper.transTimeToString formats
        // it.
        mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == this) {
            // Playback starts only for a bound item whose video status is at most 1, so statuses
            // 2, 99 and any other higher value do nothing on tap. The analytics event records the
            // video's wid, the refer value and the video's ctag.
            if (mItemObj != null && mItemObj.video != null && mItemObj.video.status <= 1) {
                PlayVideoActivity.invoke(mContext, mItemObj.video.wid);
                Analytics.getInstance().event("ldwc", "wid:" + mItemObj.video.wid, "refer:" + mRefer, "ctag:" + mItemObj.video.ctag);
            }
        } else if (mUserPiciv == view) {
            UserInfoActivity.invoke(mContext, mItemObj.user);
        }
    }


    @Override
    public void setCardContent(SystemMessage item, int position, ViewGroup parent) {
        // A null item returns at once and leaves whatever was last bound on screen. Otherwise the
        // item is stored first, because setValueInfo and onClick both read it from the field.
        if (item == null) {
            return;
        }
        this.mItemObj = item;
        this.mPosition = position;
        setValueInfo();
        analyticsScanUsers();
    }
}
