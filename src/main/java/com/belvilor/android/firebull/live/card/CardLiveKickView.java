/*
 * The same banned-user card as its base, except that tapping the action button starts the
 * inherited unban request with the "only" argument, and any other click routed here does nothing.
 */
package com.belvilor.android.firebull.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CardLiveKickView extends CardForbidUserView {


    public CardLiveKickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardLiveKickView(Context context, String tagName) {
        super(context, tagName);
    }

    @Override
    public void onClick(View v) {
        if (v == mForbidActionTv) {
            UnBanUser unBanUserTask = new UnBanUser("only");
            unBanUserTask.start();

        }
    }
}
