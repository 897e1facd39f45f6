/*
 * Base for the PK overlay panels. Each constructor runs init, which casts the context to the live
 * activity and loads the slide-from-bottom animation. Subclasses override init to inflate their
 * layout and assign mViewInfoRl, which showView then slides in. While the panel is shown, a
 * receiver for the close action is registered on the context, so any broadcast of that action
 * hides the panel until hideView unregisters it.
 */
package com.belvilor.android.firebull.live.pk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.framework.store.model.Live;

public class BasePKView extends AbsBaseLiveView {

    public Animation mFromBottomAnimator;
    public AvLiveActivity mActivity;
    public ViewGroup mViewInfoRl;
    public Live mLive;
    public PKBroadcastReceiver recevier;

    public BasePKView(Context context) {
        super(context);
        // init is overridable and runs inside this constructor, so a subclass override runs before
        // the subclass constructor body; a subclass field with an initializer would be reset after
        // init assigned it.
        init();
    }

    public BasePKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public BasePKView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void hideView() {
        super.hideView();
        clearAnimation();
        if (recevier != null) {
            // Nulling the field lets a second hideView skip unregistering, since unregistering a
            // receiver that is not registered throws.
            getContext().unregisterReceiver(recevier);
            recevier = null;
        }
    }

    public void init() {
        // The context must be an AvLiveActivity, or construction fails with a ClassCastException.
        mActivity = (AvLiveActivity)getContext();
        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
    }

    public void showView(Live live) {
        mLive = live;
        showView();
    }

    @Override
    public void showView() {
        super.showView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_close_pk_view");
        try{
            recevier = new PKBroadcastReceiver();
            getContext().registerReceiver(recevier, filter);
        }catch(Exception e){
            e.printStackTrace();
        }
        // mViewInfoRl must have been set by the subclass init, or this line throws.
        mViewInfoRl.startAnimation(mFromBottomAnimator);
    }

    public class PKBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_pk_view".equals(intent.getAction())) {
                hideView();
            }
        }
    }
}
