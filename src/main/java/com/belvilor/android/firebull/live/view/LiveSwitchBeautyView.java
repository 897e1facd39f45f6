/*
 * Shows a beauty settings panel that offers either the SenseTime option view or a single seek bar,
 * chosen by mBeautyActivity.isNeedBeauty() each time showView runs. Seek bar moves by the user and
 * SenseTime changes are both passed straight to mBeautyActivity.switchBeauty, so the effect
 * updates live. The seek bar level is stored in preferences as progress divided by ten, and it is
 * saved whenever the panel is hidden or the back key is handled, through hideView or canBack; the
 * SenseTime view saves its own parameters on the same calls.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 开播切换美颜视图
 */
public class LiveSwitchBeautyView extends AbsBaseLiveView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,SenseTimeBeautyView.OnBeautyChangeListener {

    public View mEmptyView;
    public LinearLayout mTencentBeautyLayout;
    public SeekBar mTencentBar;
    public SenseTimeBeautyView mSenseTimeBeautyView;

    public LiveSwitchBeautyView(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.include_live_switch_beauty_view, this);
        mEmptyView = findViewById(R.id.comment_vEmptyView);
        mTencentBeautyLayout = (LinearLayout) findViewById(R.id.llayout_tencent_beauty_setting);
        mTencentBar = (SeekBar) findViewById(R.id.seekbar_tencent_beauty);
        mSenseTimeBeautyView = (SenseTimeBeautyView) findViewById(R.id.stbv_sensetime_beauty_option);
        setListeners();
    }

    @Override
    public void showView() {
        super.showView();
        setVisibility(VISIBLE);
        if (mBeautyActivity.isNeedBeauty()) {
            mTencentBeautyLayout.setVisibility(GONE);
            mSenseTimeBeautyView.setVisibility(VISIBLE);
            mSenseTimeBeautyView.showSenseBeautyView();
        } else {
            mTencentBeautyLayout.setVisibility(VISIBLE);
            mSenseTimeBeautyView.setVisibility(GONE);
            // The level is kept as a string with one decimal; the default 7.4 becomes progress 74.
            float level = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level", "7.4"));
            // The cast to int drops any fraction left after scaling.
            float number = level * 10;
            mTencentBar.setProgress((int) number);
        }
    }

    @Override
    public void hideView() {
        saveBeautyParams();
        super.hideView();
    }

    /**
     * Persists whichever mode is active, using the same isNeedBeauty check as showView, so the
     * branch saved matches the one shown.
     */
    private void saveBeautyParams() {
        if (mBeautyActivity.isNeedBeauty()) {
            mSenseTimeBeautyView.saveBeautyParams();
        } else {
            // Inverse of the scaling in showView: progress 74 is stored as "7.4".
            PrefsUtil.saveCommonStringPrefs("flag_live_beauty_level", String.valueOf(mTencentBar.getProgress() / 10.0f));
        }
    }

    private void setListeners() {
        mEmptyView.setOnClickListener(this);
        mTencentBar.setOnSeekBarChangeListener(this);
        mTencentBeautyLayout.setOnClickListener(this);
        mSenseTimeBeautyView.setOnBeautyChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mEmptyView) {
            hideView();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded, so the setProgress call in showView does not re-apply the
        // effect.
        if (fromUser) {
            if (seekBar == mTencentBar) {
                mBeautyActivity.switchBeauty(3, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public BeautySticker getBeautySticker() {
        return mSenseTimeBeautyView.getBeautySticker();
    }

    /**
     * Saves before deferring, so leaving with the back key keeps the settings just as hideView
     * does.
     */
    @Override
    public boolean canBack() {
        saveBeautyParams();
        return super.canBack();
    }

    @Override
    public void onBeautyChange(int key, int keyProg) {
        mBeautyActivity.switchBeauty(key, keyProg);
    }
}
