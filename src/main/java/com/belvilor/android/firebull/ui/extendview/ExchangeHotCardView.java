package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The exchange panel of {@link OreExchangeView} opened straight on its hot card ("REMENKA") tab,
 * for the team-task page that asks the user to exchange hot cards.
 */
public class ExchangeHotCardView extends OreExchangeView {

    public ExchangeHotCardView(Context context) {
        super(context);
    }

    public ExchangeHotCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExchangeHotCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Opens the panel (which starts on its first tab) and switches to the hot card tab the same
     * way a tap on that tab does.
     */
    @Override
    public void showView() {
        super.showView();
        onClick(mExchangeHotcardTv);
    }
}
