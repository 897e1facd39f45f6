/*
 * A bottom sheet for choosing a payment method in a live room. Showing it slides it up from the
 * bottom and has the embedded PayView load its products, and the close button slides it back down.
 */
package com.belvilor.android.firebull.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.model.ProductDeal;
import com.belvilor.android.firebull.ui.extendview.PayView;

public class LivePayWayView extends AbsBaseLiveView implements View.OnClickListener, PayView.OnStartPayListener {

    public PayView mPayView;
    public Animation mFromBottomAnimator;
    public Animation mOutBottomAnimator;

    @TargetApi(11)
    public LivePayWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LivePayWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivePayWayView(Context context) {
        super(context);
        init();
    }

    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.include_live_pay_view, this);
        View closeView = findViewById(R.id.v_close);
        mPayView = (PayView) findViewById(R.id.v_pay);
        mPayView.setOnStartPayListener(this);
        closeView.setOnClickListener(this);
        // Both animations are loaded once here and reused on every show and hide.
        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        mOutBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
    }

    @Override
    public void startPay(String payWay, ProductDeal deal) {

    }

    @Override
    public void showView() {
        // The base show runs first, then the slide-in starts, and products are reloaded on every
        // show, not only the first.
        super.showView();
        startAnimation(mFromBottomAnimator);
        mPayView.loadProductData();
    }

    @Override
    public void hideView() {
        super.hideView();
        // The base hide runs before the slide-out is applied to this view.
        startAnimation(mOutBottomAnimator);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener, so this is the sole click it acts on.
        if (v.getId() == R.id.v_close) {
            this.hideView();
        }
    }
}
