/*
 * Renders one chat-list row from a ChatMsgInfo: a user-level icon, the sender's nickname and the
 * message text, in two colours. Any element that is not text renders as a fixed notice with a
 * default icon. After layout, the row picks a background by whether the text wrapped. Tapping a
 * row opens the sender's profile panel in the live activity.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMTextElem;
import com.tencent.liteav.demo.common.utils.DensityUtil;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.model.ChatMsgInfo;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 评论消息view
 */
public class LiveCommonMsgItemView extends AbstractCard<ChatMsgInfo> {

    public TextView mChatContentTv;
    public RelativeLayout mMsgBgRl;

    public LiveCommonMsgItemView(Context context, String scope) {
        super(context, scope);
        init();
    }

    public LiveCommonMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveCommonMsgItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so both text and background views are always bound before any
     * content is set.
     */
    private void init() {
        inflate(getContext(), R.layout.list_item_live_common_msg_view, this);
        mChatContentTv = (TextView) findViewById(R.id.tv_common_msg);
        mMsgBgRl = (RelativeLayout) findViewById(R.id.rl_msg_bg);
    }

    private void setChatContent() {
        if (mItemObj.getElem() instanceof TIMTextElem) {
            ImExtUserInfo userInfo = mItemObj.getIMUserInfo();
            String username = userInfo.fromUser.nickName;
            // Newlines are removed from the name before truncation, so they do not count towards
            // the 8-character limit.
            if (username.contains("\n")) {
                username = username.replaceAll("\n", "");
            }

            // Names of 8 characters or more keep their first 8 and get "..." added, so a
            // 10-character name shows as 11 characters.
            if (username.length() >= 8) {
                username = username.substring(0, 8) + "...";
            }

            String nick = username + "：";
            String msgContent = ((TIMTextElem) mItemObj.getElem()).getText();
            // Message text is cut to 60 characters, the same limit the input box allows for plain
            // chat.
            if (msgContent.length() > 60) {
                msgContent = msgContent.substring(0, 60);
            }
            nick += msgContent;

            if (nick.contains("\n")) {
                nick = nick.replaceAll("\n", "");
            }

            //用户等级，超出范围按1级处理
            int userLevel = userInfo.fromUser.userLevel;
            // Levels outside 1..100 fall back to 1, so the lookup below always asks for a resource
            // name from ic_user_level_1 to ic_user_level_100.
            if (userLevel < 1 || userLevel > 100) {
                userLevel = 1;
            }

            //生成等级icon
            int iconId = getResources().getIdentifier("ic_user_level_" + userLevel, "mipmap", mContext.getApplicationInfo().packageName);
            Drawable drawable = mContext.getResources().getDrawable(iconId);

            SpannableString ss = new SpannableString(mContext.getString(R.string.app_empty) + nick);
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 33), DensityUtil.dip2px(mContext, 16));
            // The icon replaces the first character of the app_empty prefix.
            ss.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan fcsLight = new ForegroundColorSpan(Color.parseColor("#44DFFF"));
            ForegroundColorSpan fcsDark = new ForegroundColorSpan(Color.parseColor("#FFD134"));

            // Both colour offsets are computed from username.length(), so they follow the
            // truncated name: the first colour covers the icon and name part, the second the
            // message text up to the end.
            ss.setSpan(fcsLight, 0, 4 + username.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(fcsDark, 4 + username.length(), 3 + nick.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            mChatContentTv.setText(ss);
        } else {//提示更新消息

            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_user_level_def);

            SpannableString ss = new SpannableString(mContext.getString(R.string.app_empty) + mContext.getString(R.string.live_update_msg));
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 33), DensityUtil.dip2px(mContext, 16));
            ss.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan fcsLight = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));

            ss.setSpan(fcsLight, 0, 3 + mContext.getString(R.string.live_update_msg).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            mChatContentTv.setText(ss);
        }

        mChatContentTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The line count is only known after layout, which is why the check waits for
                // pre-draw: wrapped text gets the less rounded background, single-line text the
                // fully rounded one.
                if (mChatContentTv.getLineCount() > 1) {
                    mMsgBgRl.setBackgroundResource(R.drawable.bg_corner_trans_30_black_9);
                } else {
                    mMsgBgRl.setBackgroundResource(R.drawable.bg_corner_trans_30_black_30);
                }
                // The listener removes itself so it runs once for each content change; returning
                // false skips this frame so the next frame is drawn with the new background.
                mChatContentTv.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing outside AvLiveActivity or when the message has no sender.
        if (mContext instanceof AvLiveActivity) {
            UserInfo userInfo = mItemObj.getIMUserInfo().fromUser;
            if (userInfo != null) {
                ((AvLiveActivity) mContext).getLiveGiftHelper().showLiveAnchorView(userInfo.uid);
            }
        }
    }

    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
        // A null item leaves the row showing its previous content.
        if (chatMsgInfo == null) {
            return;
        }
        mItemObj = chatMsgInfo;
        mPosition = position;
        setChatContent();
    }
}
