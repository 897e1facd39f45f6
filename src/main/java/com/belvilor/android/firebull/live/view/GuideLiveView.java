/*
 * Guide overlay that animates a horizontal line and a hand image until it is dismissed. show first
 * writes false to the flag_need_show_gift_tip preference. It then runs an endlessly repeating
 * AnimatorSet that shrinks the line horizontally and slides the hand to the right. dismiss is also
 * triggered by a tap anywhere on the view; it cancels that set and removes the view from its
 * parent, and it does nothing while the view has no parent.
 */
package com.belvilor.android.firebull.live.view;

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
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**直播引导用户视图
 *
 */
public class GuideLiveView extends RelativeLayout implements View.OnClickListener {

    public ImageView mHandIv;
    public ImageView mHorizontalLineIv;
    /**
     * Held so dismiss can cancel the running set; null before show and after dismiss.
     */
    private AnimatorSet mAnimatorSet;

    public GuideLiveView(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.include_guide_live_view, this);
        mHandIv = (ImageView) findViewById(R.id.img_hand);
        mHorizontalLineIv = (ImageView) findViewById(R.id.img_horizontal_line);
        setOnClickListener(this);
    }

    public GuideLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.include_guide_live_view, this);
        mHandIv = (ImageView) findViewById(R.id.img_hand);
        mHorizontalLineIv = (ImageView) findViewById(R.id.img_horizontal_line);
        setOnClickListener(this);
    }

    public GuideLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(getContext(), R.layout.include_guide_live_view, this);
        mHandIv = (ImageView) findViewById(R.id.img_hand);
        mHorizontalLineIv = (ImageView) findViewById(R.id.img_horizontal_line);
        setOnClickListener(this);
    }

    public void dismiss() {
        // Without a parent nothing happens, so a second dismiss or tap after removal does nothing.
        if (getParent() != null) {
            mHorizontalLineIv.clearAnimation();
            mHandIv.clearAnimation();
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void show() {
        // The preference is cleared as soon as the guide is shown, before any animation starts.
        PrefsUtil.saveCommonBooleanPrefs("flag_need_show_gift_tip", false);
        int halfHeight = ScreenUtil.getScreenHeight(getContext()) / 2;
        // Pivot X lies halfway between the screen width and 204dp in pixels; for example, a 1080px
        // width with 204dp = 612px gives (1080 + 612) / 2 = 846px, and pivot Y is half the screen
        // height.
        int rightMargin = (ScreenUtil.getScreenWidth(getContext()) + ScreenUtil.dip2px(getContext(),204)) / 2 ;
        // The line's horizontal scale goes from full size down to 30% around the pivot set below.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mHorizontalLineIv, "scaleX", new float[]{1.0f,0.3f});
        mHorizontalLineIv.setPivotY(halfHeight);
        mHorizontalLineIv.setPivotX(rightMargin);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        // The hand moves from its laid-out position to half a screen width to the right, for
        // example 0 to 540px on a 1080px-wide screen.
        ObjectAnimator handAnimator = ObjectAnimator.ofFloat(mHandIv, "translationX", new float[]{0,ScreenUtil.getScreenWidth(getContext()) * 0.5f});
        handAnimator.setRepeatMode(ValueAnimator.RESTART);
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet set= new AnimatorSet() ;
        mAnimatorSet = set;
        set.play(animator).with(handAnimator);
        // Both animators share a 1000ms linear cycle and restart forever; dismiss() cancels
        // the set, since clearAnimation does not stop an AnimatorSet.
        set.setDuration(1000);
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }
}
