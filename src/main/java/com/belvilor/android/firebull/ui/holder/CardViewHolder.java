/*
 * Holder whose item view is itself a card. Binding records the position and passes the item
 * straight to the card's setCardContent, with null as the third argument.
 */
package com.belvilor.android.firebull.ui.holder;

import android.content.Context;
import android.view.View;

import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.card.AbstractCard;

public class CardViewHolder<T> extends BaseViewHolder<T> {

    public CardViewHolder(Context context, String refer, View itemView, AbsRecCardAdapter adapter) {
        super(itemView, context, refer, adapter);
    }

    public CardViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setViewInfo(T t, int position) {
        mPosition = position;
        // Item views that are not AbstractCard are left untouched, and only mPosition is updated.
        if (itemView != null && itemView instanceof AbstractCard) {
            ((AbstractCard) itemView).setCardContent(t, position, null);
        }
    }
}
