/*
 * Lazily builds one beauty-switch view for the beauty activity and reuses it on every show; the
 * current beauty sticker is read from that same view.
 */
package com.belvilor.android.firebull.live.helper;

import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.firebull.live.view.LiveSwitchBeautyView;
import com.belvilor.android.firebull.ui.BaseBeautyActivity;

public class LiveBeautyHelper {

    public BaseBeautyActivity mBeautyActivity;

    public LiveSwitchBeautyView mBeautyView;

    public LiveBeautyHelper(BaseBeautyActivity activity) {
        mBeautyActivity = activity;
    }

    private void checkBeautyView() {
        if (mBeautyView == null) {
            mBeautyView = new LiveSwitchBeautyView(mBeautyActivity);
        }
    }

    /**
     * Reads from mBeautyView, which only showBeautyView creates, so this relies on showBeautyView
     * having run first.
     */
    public BeautySticker getBeautySticker() {
        return mBeautyView.getBeautySticker();
    }

    public void showBeautyView(){
        checkBeautyView();
        mBeautyView.showView();
    }
}
