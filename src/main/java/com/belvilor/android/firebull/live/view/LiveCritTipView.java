/*
 * Shows the tip for a gift donation in one of two modes. setCrit shows the multiplier layout and
 * hides the plain tip, and setNormalTip does the reverse. showCritTip controls whether the whole
 * view is visible. Callers choose a mode and then show the view.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 打赏暴击效果
 */
public class LiveCritTipView extends RelativeLayout {

    //暴击布局
    public RelativeLayout mGiftCritTipLayout;
    //暴击倍数内容
    public TextView mGiftCritTimesTv;
    //暴击内容
    public TextView mGiftCritTipTv;
    //普通打赏内容
    public TextView mGiftNormalTipTv;

    /**
     * All three constructors inflate the same layout and bind the same four views, so each setter
     * can be called right after construction.
     */
    public LiveCritTipView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_gift_crit_view, this);
        mGiftCritTipLayout = (RelativeLayout) findViewById(R.id.rlayout_gift_crit);
        mGiftCritTipTv = (TextView) findViewById(R.id.tv_donate_gift_crit_tip);
        mGiftCritTimesTv = (TextView) findViewById(R.id.tv_donate_gift_crit_times);
        mGiftNormalTipTv = (TextView) findViewById(R.id.tv_donate_gift_normal_tip);
    }

    public LiveCritTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_gift_crit_view, this);
        mGiftCritTipLayout = (RelativeLayout) findViewById(R.id.rlayout_gift_crit);
        mGiftCritTipTv = (TextView) findViewById(R.id.tv_donate_gift_crit_tip);
        mGiftCritTimesTv = (TextView) findViewById(R.id.tv_donate_gift_crit_times);
        mGiftNormalTipTv = (TextView) findViewById(R.id.tv_donate_gift_normal_tip);
    }

    public LiveCritTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_gift_crit_view, this);
        mGiftCritTipLayout = (RelativeLayout) findViewById(R.id.rlayout_gift_crit);
        mGiftCritTipTv = (TextView) findViewById(R.id.tv_donate_gift_crit_tip);
        mGiftCritTimesTv = (TextView) findViewById(R.id.tv_donate_gift_crit_times);
        mGiftNormalTipTv = (TextView) findViewById(R.id.tv_donate_gift_normal_tip);
    }

    /**
     * 显示暴击效果
     *
     * @param times 暴击倍数
     * @param tip   显示内容
     */
    public void setCrit(String times, String tip) {
        // The crit layout and the plain tip hide each other, so only one kind of message is
        // visible at a time.
        mGiftCritTipLayout.setVisibility(VISIBLE);
        mGiftNormalTipTv.setVisibility(GONE);
        mGiftCritTimesTv.setText(times);
        mGiftCritTipTv.setText(tip);
    }

    /**
     * 显示普通打赏文案
     *
     * @param tip 显示内容
     */
    public void setNormalTip(String tip) {
        mGiftCritTipLayout.setVisibility(GONE);
        mGiftNormalTipTv.setVisibility(VISIBLE);
        mGiftNormalTipTv.setText(tip);
        // An empty or null tip falls back to the default success string, so the plain tip never
        // shows blank.
        if (StringUtil.isNotNull(tip)) {
            mGiftNormalTipTv.setText(tip);
        } else {
            mGiftNormalTipTv.setText(R.string.gift_donate_success);
        }
    }

    /**
     * 展示效果
     *
     * @param show 是否显示
     */
    public void showCritTip(boolean show) {
        // Only this view's own visibility changes; the inner mode chosen by the setters is kept
        // between shows.
        setVisibility(show ? VISIBLE : GONE);
    }
}
