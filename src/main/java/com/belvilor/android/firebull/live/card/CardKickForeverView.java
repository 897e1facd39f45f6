/*
 * A banned-user card whose action button starts the inherited unban request with the "forever"
 * argument; any other click routed here does nothing.
 */
package com.belvilor.android.firebull.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CardKickForeverView extends CardForbidUserView {


    public CardKickForeverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardKickForeverView(Context context, String tagName) {
        super(context, tagName);
    }

    @Override
    public void onClick(View v) {
        if (v == mForbidActionTv) {
            UnBanUser unBanUserTask = new UnBanUser("forever");
            unBanUserTask.start();

        }
    }
}
