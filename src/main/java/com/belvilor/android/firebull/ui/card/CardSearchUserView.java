/*
 * Card for one user search result held in a CardContent.Card. setCardContent needs a card with a
 * user: it stores it, fills the avatar, name, fan and video counts, VIP badge, live badge and
 * follow button, then calls analyticsScanUsers. Tapping the card opens the user's profile. Tapping
 * the follow button runs UserFollower's follow action, whose callback redraws the button. Both
 * click paths read mItemObj.user, so they rely on a successful setCardContent having run first.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class CardSearchUserView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
    public CircleImageView mUserPicIv;
    public TextView mUserNameTv;
    public TextView mUserFansCountTv;
    public TextView mUserVideosCountTv;
    public TextView mFollowActionTv;
    public LinearLayout mLiveStatusLayout;
    public ImageView mLiveStatusIv;
    public ImageView mVipFlagIv;

    public CardSearchUserView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardSearchUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_user_view, this);
        mUserPicIv = (CircleImageView) findViewById(R.id.cir_user_pic);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mUserFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mUserVideosCountTv = (TextView) findViewById(R.id.tv_videos_count);
        mFollowActionTv = (TextView) findViewById(R.id.tv_follow);
        mLiveStatusLayout = (LinearLayout) findViewById(R.id.llayout_living_status);
        mLiveStatusIv = (ImageView) findViewById(R.id.iv_living_status);
        mVipFlagIv = (ImageView) findViewById(R.id.iv_vip_flag);
        // Only the follow button gets its listener here. The card's own listener is set in
        // setValueInfo, so taps on the card body do nothing until a user is bound.
        mFollowActionTv.setOnClickListener(this);
    }

    private void setValueInfo() {
        ImageLoaderUtil.loadImage(mItemObj.user.picAddress, mUserPicIv);
        mUserNameTv.setText(mItemObj.user.nickName);
        // The fan count goes through CommonUtil.getFilterCount before display, while pubCount is
        // put into the s_user_videos format string as it is.
        mUserFansCountTv.setText(String.format("粉丝 %1$s", CommonUtil.getFilterCount(mItemObj.user.fansCount)));
        mUserVideosCountTv.setText(String.format(getContext().getString(R.string.s_user_videos), mItemObj.user.pubCount));

        // The badge is hidden first, so a vip value outside 1 to 4 leaves it hidden, including
        // when the card previously showed a badge for another user.
        mVipFlagIv.setVisibility(GONE);
        if (mItemObj.user.vip == 1) {
            mVipFlagIv.setVisibility(VISIBLE);
            mVipFlagIv.setImageResource(R.mipmap.ic_vip_original);
        } else if (mItemObj.user.vip == 2) {
            mVipFlagIv.setVisibility(VISIBLE);
            mVipFlagIv.setImageResource(R.mipmap.ic_vip_yellow);
        } else if (mItemObj.user.vip == 3) {
            mVipFlagIv.setVisibility(VISIBLE);
            mVipFlagIv.setImageResource(R.mipmap.ic_vip_blue);
        } else if (mItemObj.user.vip == 4) {
            mVipFlagIv.setVisibility(VISIBLE);
            mVipFlagIv.setImageResource(R.mipmap.ic_vip_talent);
        }
        // The live badge shows only when StringUtil.isNotNull accepts lsid. In that case
        // playing_white is loaded through Glide as an animated GIF.
        if (StringUtil.isNotNull(mItemObj.user.lsid)) {
            mLiveStatusLayout.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.mipmap.playing_white).asGif().into(mLiveStatusIv);
        } else {
            mLiveStatusLayout.setVisibility(View.GONE);
        }

        updateFollowStatus(mItemObj.user);
        // setOnClickListener replaces any earlier listener, so repeated binds leave exactly one
        // listener on the card.
        setOnClickListener(this);
    }

    /**
     * Text and background are both set from isFocus, so each state fully replaces the look of the
     * other.
     */
    private void updateFollowStatus(UserInfo userInfo) {
        if (userInfo.isFocus) {
            mFollowActionTv.setText(mContext.getString(R.string.tab_btn_attended));
            mFollowActionTv.setBackgroundResource(R.drawable.bg_corner_trans_30_black_30);
        } else {
            mFollowActionTv.setText(mContext.getString(R.string.tab_attention));
            mFollowActionTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the card body opens the profile with the adapter's refer cid, so mAdapter must
        // already be set when the tap happens.
        if (v == this) {
            UserInfoActivity.invoke(getContext(), mItemObj.user, mAdapter.getReferCid());
        } else if (v == mFollowActionTv) {
            // The callback redraws the button from the UserInfo it receives, so the label follows
            // the action's result rather than the state before the tap.
            UserFollower.INSTANCE.doFollowAction(mItemObj.user, true, mRefer,
                    (userInfo, followed) -> updateFollowStatus(userInfo));
        }
    }

    @Override
    public void setCardContent(CardContent.Card mItemObj, int mPosition, ViewGroup parent) {
        // A card with no user returns before mItemObj is replaced and before analyticsScanUsers
        // runs, so nothing is recorded for it.
        if (mItemObj == null || mItemObj.user == null) {
            return;
        }
        this.mPosition = mPosition;
        this.mItemObj = mItemObj;
        setValueInfo();
        // Runs only after the views are filled, once per bind that passed the guard.
        analyticsScanUsers();
    }
}
