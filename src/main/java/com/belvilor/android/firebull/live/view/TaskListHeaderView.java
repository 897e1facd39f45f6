package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.ui.extendview.BannerView;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * Header of the task center list: the top operation banners (rolling while the screen is in
 * front) and, under them, a one-line ticker of what other users just did.
 */
public class TaskListHeaderView extends LinearLayout {

    public BannerView mBannerView;
    public TextView mUserActivityTv;

    public TaskListHeaderView(Context context) {
        super(context);
        init();
    }

    public TaskListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBannerView = new BannerView(context);
        addView(mBannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mUserActivityTv = new TextView(context);
        int padding = ScreenUtil.dip2px(context, 10);
        mUserActivityTv.setPadding(padding, padding / 2, padding, padding / 2);
        mUserActivityTv.setGravity(Gravity.CENTER_VERTICAL);
        mUserActivityTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mUserActivityTv.setTextColor(Color.parseColor("#666666"));
        // One line that scrolls sideways when longer than the screen.
        mUserActivityTv.setSingleLine(true);
        mUserActivityTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mUserActivityTv.setMarqueeRepeatLimit(-1);
        mUserActivityTv.setVisibility(GONE);
        addView(mUserActivityTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The banners (those of a type the banner view supports) and the ticker text; an empty text
     * hides the ticker.
     */
    public void setData(List<Banner> opTop, String userActivity) {
        if (!CommonUtil.isEmpty(opTop)) {
            mBannerView.setBannerList(opTop);
        }
        if (StringUtil.isNull(userActivity)) {
            mUserActivityTv.setVisibility(GONE);
        } else {
            mUserActivityTv.setText(userActivity);
            mUserActivityTv.setVisibility(VISIBLE);
            // The marquee runs only on a selected view.
            mUserActivityTv.setSelected(true);
        }
    }

    public void onResume() {
        if (mBannerView.hasShown()) {
            mBannerView.startRoll();
        }
    }

    public void onPause() {
        if (mBannerView.hasShown()) {
            mBannerView.stopRoll();
        }
    }
}
