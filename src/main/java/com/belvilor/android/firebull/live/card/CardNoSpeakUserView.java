/*
 * A forbidden-user row whose action button starts an UnSilentUser task, replacing the parent's
 * click handling.
 */
package com.belvilor.android.firebull.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CardNoSpeakUserView extends CardForbidUserView {
    public CardNoSpeakUserView(Context context, String refer) {
        super(context, refer);
    }

    public CardNoSpeakUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // super.onClick is not called, so clicks on other views do nothing.
        if (v == mForbidActionTv) {
            new UnSilentUser().start();
        }
    }
}
