/*
 * Keeps one PK invite view for the live activity, creating it on the first request and reusing it
 * to show each PK game passed in.
 */
package com.belvilor.android.firebull.live.helper;

import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.pk.ByPKView;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;

public class LivePkHelper {

    public AvLiveActivity mLiveActivity;

    public ByPKView pkInviteView;

    public LivePkHelper(AvLiveActivity activity) {
        mLiveActivity = activity;
    }

    public void showPkInviteView(PkGame game) {
        if (pkInviteView == null) {
            pkInviteView = new ByPKView(mLiveActivity);
        }

        pkInviteView.showView(game);
    }


}
