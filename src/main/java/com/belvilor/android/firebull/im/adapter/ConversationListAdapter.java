/*
 * Builds the same card kind, ImGroupConversationView, for every conversation row. The view gets
 * the adapter's context and refer, and the type methods report a single kind.
 */
package com.belvilor.android.firebull.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.firebull.im.model.ImMessageConversation;
import com.belvilor.android.firebull.im.view.ImGroupConversationView;
import com.belvilor.android.firebull.ui.adapter.AbsCardAdapter;
import com.belvilor.android.firebull.ui.card.AbstractCard;

/**
 * 私信会话列表适配器: one ImGroupConversationView row per conversation.
 */
public class ConversationListAdapter extends AbsCardAdapter<ImMessageConversation> {

    public ConversationListAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public AbstractCard<ImMessageConversation> onCreateItemCard(ViewGroup parent, int position, int type) {
        // Neither position nor type is read. Each call builds a new conversation view that carries
        // the adapter's refer.
        return new ImGroupConversationView(mContext, mRefer);
    }

    @Override
    public int getCardTypeCount() {
        return 1;
    }

    @Override
    public int getItemCardType(int position) {
        // Every row is type 0, the one type counted by getCardTypeCount. A second card kind needs
        // both methods changed together.
        return 0;
    }
}
