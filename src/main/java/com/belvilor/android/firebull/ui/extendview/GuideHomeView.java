/*
 * Shows a full-screen guide overlay in one of two modes: a gift panel, or a slide hint where a
 * line grows while a hand image moves up with it. show records the mode and switches panels. A
 * click anywhere goes to dismiss, which turns a gift guide into a slide guide and only detaches
 * the view otherwise. The looping animator set is the state dismiss must cancel first.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.utils.ScreenUtil;

public class GuideHomeView extends RelativeLayout implements View.OnClickListener {
    public RelativeLayout mGuideSlideLayout, mGuideGiftLayout;
    public ImageView mVerticalLineIv, mHandIv;
    /**
     * Last value passed to show; while it is still 0 because show was never called, dismiss takes
     * the removal branch.
     */
    public int mGuideType;
    private AnimatorSet mSlideAnimatorSet;
    public static int GUIDE_TYPE_SLIDE = 2, GUIDE_TYPE_GIFT = 1;

    public GuideHomeView(Context context) {
        this(context, null);
    }

    public GuideHomeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(getContext(), R.layout.include_guide_hand_slide_view, this);
        mGuideSlideLayout = (RelativeLayout) findViewById(R.id.rlayout_guide_slide);

        mHandIv = (ImageView) findViewById(R.id.img_hand);
        mVerticalLineIv = (ImageView) findViewById(R.id.img_vertical_line);
        mGuideGiftLayout = (RelativeLayout) findViewById(R.id.rlayout_guide_gift);
        this.setOnClickListener(this);
    }


    private void showSlideGuide() {
        mGuideSlideLayout.setVisibility(View.VISIBLE);
        mGuideGiftLayout.setVisibility(View.GONE);

        // Offset used for the line pivot and the hand's start: on a 1920 px tall screen where
        // dip2px gives 600 for 200, (1920 - 600) / 2 = 660.
        int linePivotY = (ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.dip2px(getContext(), 200))/2; //顶部距离   横线中间
        int linePivotX = ScreenUtil.getScreenWidth(getContext())/2;

        // Both animators repeat forever with no end listener; the set stops only when dismiss()
        // cancels it.
        ObjectAnimator lineAnimator = ObjectAnimator.ofFloat(mVerticalLineIv, "scaleY", 0f, 1f);
        mVerticalLineIv.setPivotY(linePivotY);
        mVerticalLineIv.setPivotX(linePivotX);

        lineAnimator.setRepeatMode(ValueAnimator.RESTART);
        lineAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The hand starts linePivotY px below its laid-out position and slides up to it, while the
        // line scales from zero to full height, so both move together.
        ObjectAnimator handAnimator = ObjectAnimator.ofFloat(mHandIv, "translationY", linePivotY, 0f);
        handAnimator.setRepeatMode(ValueAnimator.RESTART);
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);


        AnimatorSet set = new AnimatorSet();
        // Kept so dismiss can cancel it, because the loop never ends on its own.
        mSlideAnimatorSet = set;

        set.play(lineAnimator).with(handAnimator);

        // Set-level duration and interpolator apply to both children, so each loop takes one
        // second at constant speed.
        set.setDuration(1000);
        set.setInterpolator(new LinearInterpolator());

        set.start();
    }


    public void dismiss() {
        // Dismissing the gift guide advances to the slide guide instead of removing the view, so a
        // second click is needed to close it.
        if (mGuideType == GUIDE_TYPE_GIFT) {
            show(GUIDE_TYPE_SLIDE);
        } else {
            if (getParent() != null) {
                mGuideSlideLayout.setVisibility(View.GONE);
                mGuideGiftLayout.setVisibility(View.GONE);
                if (mSlideAnimatorSet != null) {
                    mSlideAnimatorSet.cancel();
                    mSlideAnimatorSet = null;
                }
                mVerticalLineIv.clearAnimation();
                mHandIv.clearAnimation();
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    public void show(int guideType) {
        mGuideType = guideType;

        // Any other type is stored but changes no panel visibility.
        if (guideType == GUIDE_TYPE_SLIDE) {  //滑动引导
            showSlideGuide();
        } else if (guideType == GUIDE_TYPE_GIFT) {
            mGuideGiftLayout.setVisibility(View.VISIBLE);
            mGuideSlideLayout.setVisibility(View.GONE);
        }
    }

}
