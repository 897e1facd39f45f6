/*
 * Renders one system or notice line of the live chat list. setCardContent stores the ChatMsgInfo
 * and routes by its element. A missing or custom element goes to displayCustomMsg, a group system
 * element goes to displayGroupSystem, and any other element shows a fixed upgrade prompt in red.
 * displayCustomMsg styles the text by message type, with text colors or with spans that include a
 * user-level icon. It then waits for the next pre-draw pass to pick the background from the
 * rendered line count.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.liteav.demo.common.utils.DensityUtil;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.ImUserInfoManager;
import com.belvilor.android.firebull.im.model.ChatMsgInfo;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveSysMsgItemView extends AbstractCard<ChatMsgInfo> {

    public TextView mSysMsgTv;
    /**
     * Container whose background displayCustomMsg swaps according to the text's line count.
     */
    public RelativeLayout mMsgBgLl;

    public LiveSysMsgItemView(Context context, String id) {
        super(context, id);
        init();
    }

    @TargetApi(11)
    public LiveSysMsgItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LiveSysMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void displayCustomMsg() {
        ImExtUserInfo imExtUserInfo = mItemObj.getIMUserInfo();
        String data = imExtUserInfo.data;
        // Line breaks in data are removed, so any multi-line result comes from wrapping alone.
        if (data.contains("\n")) {
            data = data.replaceAll("\n", "");
        }
        mSysMsgTv.setText(data);

        UserInfo userInfo = imExtUserInfo.fromUser;
        // Level defaults to 1 and is reset to 1 outside 1..100, e.g. 0 or 150 both become 1. It
        // picks the mipmap named ic_user_level_ plus the level below.
        int level = 1;
        if (userInfo != null) {
            level = userInfo.userLevel;
            if (level < 1 || level > 100) {
                level = 1;
            }
        }
        // These five types only change the text color to red; the text set above stays plain.
        if ("forbid".equals(imExtUserInfo.type) || "unforbid".equals(imExtUserInfo.type) || "notice".equals(imExtUserInfo.type)
                || "pk".equals(imExtUserInfo.type) || "asset".equals(imExtUserInfo.type)) {
            mSysMsgTv.setTextColor(getResources().getColor(R.color.red_normal));
        } else if ("share_live".equals(imExtUserInfo.type)) {
            // The icon is looked up by name at run time, so each level in use needs a matching
            // ic_user_level_ mipmap in the app's package.
            int drawableResource = getResources().getIdentifier("ic_user_level_" + level, "mipmap", mContext.getApplicationInfo().packageName);
            Drawable drawable = mContext.getResources().getDrawable(drawableResource);
            // The text is the R.string.app_empty prefix followed by data. The ImageSpan below
            // replaces its first character with the level icon, bounded at 33 by 16 as passed to
            // DensityUtil.dip2px.
            SpannableString spannableString = new SpannableString(mContext.getString(R.string.app_empty) + data);
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 33), DensityUtil.dip2px(mContext, 16));
            //要让图片替代指定的文字就要用ImageSpan
            ImageSpan span = new ImageSpan(drawable);
            //开始替换，注意第2和第3个参数表示从哪里开始替换到哪里替换结束（start和end）
            spannableString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#44DFFF"));
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            // The color spans use data.length() as their base while the spannable is longer by the
            // app_empty prefix; the split point is kept no earlier than index 3 for short text.
            int split = Math.max(3, data.length() - 3);
            // For 10 characters split is 7: indices 3 to 7 take the #44DFFF color and 7 to 13 are
            // white. With 4 characters split stays at 3, so only the white span colors any text.
            spannableString.setSpan(colorSpan, 3, split, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(whiteSpan, split, data.length() + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mSysMsgTv.setText(spannableString);
        } else if ("like".equals(imExtUserInfo.type)) {
            int drawableResource = getResources().getIdentifier("ic_user_level_" + level, "mipmap", mContext.getApplicationInfo().packageName);
            Drawable drawable = mContext.getResources().getDrawable(drawableResource);
            SpannableString spannableString = new SpannableString(mContext.getString(R.string.app_empty) + data);
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 33), DensityUtil.dip2px(mContext, 16));
            //要让图片替代指定的文字就要用ImageSpan
            ImageSpan span = new ImageSpan(drawable);
            //开始替换，注意第2和第3个参数表示从哪里开始替换到哪里替换结束（start和end）
            spannableString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#44DFFF"));
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            // Same layout as share_live, but the white tail starts 2 from the end: 10 characters
            // give split 8, colored 3 to 8 and white 8 to 13.
            int split = Math.max(3, data.length() - 2);
            spannableString.setSpan(colorSpan, 3, split, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(whiteSpan, split, data.length() + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mSysMsgTv.setText(spannableString);
        } else if ("donate".equals(imExtUserInfo.type)) {
            //添加礼物
            if ("flame".equals(imExtUserInfo.donate_type)) {
                mSysMsgTv.setTextColor(getResources().getColor(R.color.text_green));
            } else {
                mSysMsgTv.setTextColor(getResources().getColor(R.color.deep_yellow));
            }
            int drawableResource = getResources().getIdentifier("ic_user_level_" + level, "mipmap", mContext.getApplicationInfo().packageName);
            Drawable drawable = mContext.getResources().getDrawable(drawableResource);
            SpannableString spannableString = new SpannableString(mContext.getString(R.string.app_empty) + data);
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 33), DensityUtil.dip2px(mContext, 16));
            //要让图片替代指定的文字就要用ImageSpan
            ImageSpan span = new ImageSpan(drawable);
            //开始替换，注意第2和第3个参数表示从哪里开始替换到哪里替换结束（start和end）
            spannableString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF9C00"));
            // One orange span runs from 0 to data.length() + 3, and within that range its color
            // wins over the text color set above.
            spannableString.setSpan(colorSpan, 0, data.length() + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mSysMsgTv.setText(spannableString);
        } else if ("protect_anchor".equals(imExtUserInfo.type)) {
            mSysMsgTv.setTextColor(getResources().getColor(R.color.text_F8C6FF));
        } else {
            // Any type not listed above keeps plain text and only gets the blue color.
            mSysMsgTv.setTextColor(getResources().getColor(R.color.text_blue));
        }
        // The line count is only known after layout, so the background choice waits for the first
        // pre-draw pass.
        final ViewTreeObserver vto = mSysMsgTv.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // More than one line selects one rounded background, and a single line selects
                // another.
                if (mSysMsgTv.getLineCount() > 1) {
                    mMsgBgLl.setBackgroundResource(R.drawable.bg_corner_trans_30_black_9);
                } else {
                    mMsgBgLl.setBackgroundResource(R.drawable.bg_corner_trans_30_black_30);
                }
                // Removed through a fresh getViewTreeObserver() call so it runs once; the saved
                // vto may no longer be alive by then.
                mSysMsgTv.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this drawing pass; the background change leads to
                // another pass that shows it.
                return false;
            }
        });
    }

    private void init() {
        inflate(getContext(), R.layout.list_item_live_sys_msg_view, this);
        mSysMsgTv = (TextView) findViewById(R.id.tv_sys_msg);
        mMsgBgLl = (RelativeLayout) findViewById(R.id.ll_msg_bg);
        setOnClickListener(this);
    }

    /**
     * 接收
     */
    private void displayGroupSystem() {
        TIMGroupSystemElem element = (TIMGroupSystemElem) mItemObj.getElem();
        // The ImExtUserInfo is derived from the system element by ImUserInfoManager rather than
        // read from mItemObj.
        ImExtUserInfo imExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(element);
        String showMsg;
        // With data, the line is labelled as a system message; without it, a fixed upgrade prompt
        // is shown, and both are red.
        if (StringUtil.isNotNull(imExtUserInfo.data)) {
            showMsg = "[系统消息]" + imExtUserInfo.data;
        } else {
            showMsg = "[系统提示]请升级到最新版本,体验更棒的直播服务";
        }
        mSysMsgTv.setText(showMsg);
        mSysMsgTv.setTextColor(getResources().getColor(R.color.red_normal));
    }

    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup viewGroup) {
        // A null message returns at once, leaving the card's previous text and colors in place.
        if (chatMsgInfo == null) {
            return;
        }
        mItemObj = chatMsgInfo;
        // The null check comes first because the later branches call getType on the element.
        if (mItemObj.getElem() == null) {
            displayCustomMsg();
        } else if (mItemObj.getElem().getType() == TIMElemType.GroupSystem) {
            displayGroupSystem();
        } else if (mItemObj.getElem().getType() == TIMElemType.Custom) {
            displayCustomMsg();
        } else {
            // Element types other than group system and custom only get the upgrade prompt in red.
            mSysMsgTv.setTextColor(getResources().getColor(R.color.red_normal));
            mSysMsgTv.setText("[系统提示]请升级到最新版本,体验更棒的直播服务");
        }

    }

    @Override
    public void onClick(View view) {

    }
}
