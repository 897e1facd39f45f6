/*
 * Shows a live anchor with avatar, name, an animated live marker and the formatted online count.
 * setCardContent accepts only cards whose live and anchor are both present. A tap on the card
 * opens that live room in AvLiveActivity, passing the card's position.
 */
package com.belvilor.android.firebull.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardLiveAttendAnchorView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

    /**
     * 用户头像
     **/
    public CircleImageView mUserPicIv;
    /**
     * 用户名
     **/
    public TextView mUserNameTv;
    /**
     * 在线人数
     **/
    public TextView mOnlineCountTv;

    /**
     * Online count format, read once in init and reused on every bind.
     */
    public String mOnlineCountFormat;

    public ImageView mLiveingStateIv; //正在直播标识


    public CardLiveAttendAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CardLiveAttendAnchorView(Context context, String tagName) {
        super(context, tagName);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_live_attend_anchor_view, this);

        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
        mLiveingStateIv = (ImageView) findViewById(R.id.iv_playing_state);
        mOnlineCountFormat = getContext().getString(R.string.live_people_count);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the card itself are handled, and the room is opened only when a live object
        // is bound.
        if (v == this) {
            if (mItemObj != null && mItemObj.live != null) {
                AvLiveActivity.invoke(mContext, false, mItemObj.live, mPosition);
            }
        }
    }

    @Override
    public void setCardContent(CardContent.Card object, int position, ViewGroup hiddenPanel) {
        // A card without a live or without its anchor is skipped, leaving the views as they were,
        // so every bound item has both.
        if (object == null || object.live == null || object.live.anchor == null) {

            return;
        }
        mPosition = position;
        mItemObj = object;
        ImageLoaderUtil.loadImage(mItemObj.live.anchor.picAddress, mUserPicIv);
        // The live marker is loaded as a GIF with Glide on each bind, while the avatar goes
        // through ImageLoaderUtil.
        Glide.with(mContext).load(R.mipmap.playing_red).asGif().into(mLiveingStateIv);
        mUserNameTv.setText(mItemObj.live.anchor.nickName);
        mOnlineCountTv.setText(String.format(mOnlineCountFormat, mItemObj.live.onlineCount));

        analyticsScanUsers();
    }

}
