package com.belvilor.android.firebull.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.helper.ImMessageUtil;
import com.belvilor.android.firebull.im.model.ImMessageConversation;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * Row view for one IM conversation in a list; it fills name, time, last message, unread badge and
 * avatar from an ImMessageConversation.
 */
public class ImGroupConversationView extends AbstractCard<ImMessageConversation> {

    public TextView mUserName;
    public TextView mSendTime;
    public TextView mLastMessage;
    public TextView mUnreadNum;
    public CircleImageView mAvatar;

    public ImMessageConversation mImConversation;
    public int mPosition;

    public ImGroupConversationView(Context context, String uuid) {
        super(context,uuid);
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.live_layer_conversation_item, this);

        mUserName = (TextView) findViewById(R.id.tv_msg_name);
        mSendTime = (TextView) findViewById(R.id.tv_msg_time);
        mLastMessage = (TextView) findViewById(R.id.tv_msg_content);
        mUnreadNum = (TextView) findViewById(R.id.tv_msg_unread_num);
        mAvatar = (CircleImageView) findViewById(R.id.iv_msg_avatar);
    }

    /**
     * Does nothing until a conversation is set. Time and last-message text are only updated when
     * the conversation has a message, so a recycled row keeps the old values otherwise.
     */
    public void setValue() {
        if (mImConversation == null) {
            return;
        }
        mUserName.setText(mImConversation.getNickName());
        if (mImConversation.getMessage() != null) {
            mSendTime.setText(DateHelper.getTimeStr(mImConversation.getMessage().timestamp()));
            mLastMessage.setText(ImMessageUtil.getMsgContent(mImConversation.getMessage()));
        }
        // Zero or negative unread counts hide the badge with INVISIBLE rather than GONE, so it
        // keeps its space and the row layout does not shift.
        if (mImConversation.getUnRead() > 0) {
            mUnreadNum.setVisibility(View.VISIBLE);
            // Counts above 99 show as "99+" on the wider background, so a count of 150 reads
            // "99+", while 42 reads "42" on the small one.
            if (mImConversation.getUnRead() > 99) {
                mUnreadNum.setText(String.format("%1$s+", 99));
                mUnreadNum.setBackgroundResource(R.mipmap.ic_unread_count_big);
            } else {
                mUnreadNum.setText(String.valueOf(mImConversation.getUnRead()));
                mUnreadNum.setBackgroundResource(R.mipmap.ic_unread_count_small);
            }
        } else {
            mUnreadNum.setVisibility(View.INVISIBLE);
        }

        // Only "c_c2c" conversations load the conversation's avatar URL; every other type shows
        // the default user icon.
        if ("c_c2c".equals(mImConversation.getType())) {
            ImageLoaderUtil.loadImage(mImConversation.getAvatar(), mAvatar, R.mipmap.ic_user);
        } else {
            ImageLoaderUtil.loadImage(R.mipmap.ic_user, mAvatar);
        }
    }

    @Override
    public void setCardContent(ImMessageConversation content, int position, ViewGroup parent) {
        // Conversations without a message are skipped entirely, leaving the card showing whatever
        // it held before.
        if (content == null || content.getMessage() == null) {
            return;
        }
        mImConversation = content;
        mPosition = position;
        setValue();
    }
}
