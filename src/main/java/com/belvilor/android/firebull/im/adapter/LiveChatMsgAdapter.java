/*
 * Picks one of two card kinds for each live room chat message. getItemCardType tests whether the
 * message's element is a TIMTextElem, and onCreateItemCard builds the matching view for that type.
 */
package com.belvilor.android.firebull.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.TIMTextElem;
import com.belvilor.android.firebull.im.model.ChatMsgInfo;
import com.belvilor.android.firebull.live.txy.view.LiveSysMsgItemView;
import com.belvilor.android.firebull.live.view.LiveCommonMsgItemView;
import com.belvilor.android.firebull.ui.adapter.AbsCardAdapter;
import com.belvilor.android.firebull.ui.card.AbstractCard;

/**
 * 直播间聊天列表适配器: user text messages use LiveCommonMsgItemView, custom and group system
 * messages (no text element) use LiveSysMsgItemView.
 */
public class LiveChatMsgAdapter extends AbsCardAdapter<ChatMsgInfo> {

    /**
     * These are the values getItemCardType returns. They run from 0 to getCardTypeCount() - 1,
     * which is 1.
     */
    private static final int TYPE_COMMON_MSG = 0;
    private static final int TYPE_SYS_MSG = 1;

    public LiveChatMsgAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public AbstractCard<ChatMsgInfo> onCreateItemCard(ViewGroup parent, int position, int type) {
        if (type == TYPE_COMMON_MSG) {
            return new LiveCommonMsgItemView(mContext, mRefer);
        }
        // Any type other than TYPE_COMMON_MSG falls through to the system message view.
        return new LiveSysMsgItemView(mContext, mRefer);
    }

    @Override
    public int getCardTypeCount() {
        return 2;
    }

    @Override
    public int getItemCardType(int position) {
        ChatMsgInfo msg = getList().get(position);
        // A null entry in the list also gets TYPE_SYS_MSG, so it is shown with a system message
        // card.
        return msg != null && msg.getElem() instanceof TIMTextElem ? TYPE_COMMON_MSG : TYPE_SYS_MSG;
    }
}
