/*
 * Shows a follow-type system message card with the sender's avatar, the message title and its
 * formatted creation time. Tapping the avatar opens that user's profile. Taps elsewhere on the
 * card are not forwarded to the adapter, because onClick does not call the base implementation.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.SystemMessage;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * @ClassName: CardAttentionMsgView
 */

public class CardAttentionMsgView extends AbsMessageCardView implements View.OnClickListener {

    /**
     * 系统消息标题
     */
    public TextView mMsgTitleTv;

    /**
     * 系统消息日期
     */
    public TextView mMsgTimeTv;
    public CircleImageView mUserPiciv;

    public CardAttentionMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardAttentionMsgView(Context context, String temp) {
        super(context, temp);
        init();
    }

    /**
     * Inflates the layout into this card itself, then wires the avatar and the card to this click
     * handler. Both constructors call it, so the views exist before any binding.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_attention_msg, this);

        mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
        mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
        mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserPiciv.setOnClickListener(this);
        this.setOnClickListener(this);
        setViewOnLongClickListener();
    }

    private void setValueInfo() {
        // A missing user loads an empty address instead of dereferencing null. createTime is
        // turned into a string because DateHelper takes text.
        ImageLoaderUtil.loadImage(mItemObj.user == null ? "" : mItemObj.user.picAddress, mUserPiciv);
        mMsgTitleTv.setText(mItemObj.title);
        mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
        mUserPiciv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mUserPiciv == v) {
            UserInfoActivity.invoke(mContext, mItemObj.user);
        }
    }

    /**
     * Null input leaves the previous content in place. The item and position are stored first
     * because setValueInfo reads mItemObj.
     */
    @Override
    public void setCardContent(SystemMessage obj, int position, ViewGroup list) {
        if(obj == null)
            return;
        this.mItemObj = obj;
        this.mPosition = position;
        setValueInfo();
        analyticsScanUsers();
    }

}
