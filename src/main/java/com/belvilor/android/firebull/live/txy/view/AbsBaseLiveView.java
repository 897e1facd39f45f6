/*
 * Base panel for the live screens. It is a RelativeLayout that adds itself to its hosting
 * BaseBeautyActivity and removes itself again, with helpers for animations, delayed soft-keyboard
 * toggling and a recharge prompt. Every constructor resolves the host activity, so the view must
 * be created with a BaseBeautyActivity context. When the host is an AvLiveActivity, it is also
 * kept with that type for the recharge flow. canRemoved and canBack both return true here and can
 * be overridden.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.BaseBeautyActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.framework.analytics.Analytics;

public abstract class AbsBaseLiveView extends RelativeLayout {
	public BaseBeautyActivity mBeautyActivity;
	public AvLiveActivity mAvLiveActivity;
	public LiveExistDialog mPayDialog;
	
	public String mRefer = "";
	
	public AbsBaseLiveView(Context context) {
		super(context);
		initView();
	}
	
	public AbsBaseLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AbsBaseLiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// The cast throws ClassCastException if the context is not a BaseBeautyActivity, for
		// example when it is a wrapped context.
		mBeautyActivity = (BaseBeautyActivity) getContext();
		// Otherwise mAvLiveActivity stays null, and rechargeTicket dereferences it.
		if (mBeautyActivity instanceof AvLiveActivity) {
			mAvLiveActivity = (AvLiveActivity) mBeautyActivity;
		}
	}
	
	public Animation getAnimation(int resid){
		Animation animation = AnimationUtils.loadAnimation(
				mBeautyActivity, resid);
		return animation;
	}
    
	public void showViewAnim(View mView,Animation anim){
		if(mView != null && anim != null){
			// Clearing first cancels any running animation, so the new one starts from its
			// beginning.
			mView.clearAnimation();
			mView.startAnimation(anim);
		}
	}

	public void hideInputSoft(final boolean needDetVis,final View mView){
		// The keyboard change is posted to run 100 ms later. When needDetVis is true, the view is
		// also hidden and detached in the same delayed step, after the keyboard is told to close.
		postDelayed(()->{
			ShortcutsUtil.hideSoftInput(mBeautyActivity, mView);
			if (needDetVis) {
				hideView();
			}
		}, 100);
	}
	
	public void showInputSoft(final View mView){
		postDelayed(()->{
			ShortcutsUtil.showSoftInput(mBeautyActivity, mView);
		}, 100);
	}
	
    public void showView(){
		// Does nothing once the host is finishing, so late calls do not add views to an activity
		// that is closing.
		if(mBeautyActivity == null || mBeautyActivity.isFinishing()){
			return;
		}
		setVisibility(View.VISIBLE);
		mBeautyActivity.addView(this);
    }
    
    public void hideView(){
		// Same guard as showView: a finishing host keeps the view as it is.
		if(mBeautyActivity == null || mBeautyActivity.isFinishing()){
			return;
		}
		setVisibility(View.GONE);
		mBeautyActivity.removeView(this);
    }

    public boolean canRemoved() {
        return true;
    }

    public boolean canBack() {
        return true;
    }
    
    /**
     * chipType 3 and 4 select the tip text, and any other value shows an empty message. This
     * method needs mAvLiveActivity, which is set only under an AvLiveActivity host.
     */
    public void rechargeTicket(int chipType){
    	
		// One dialog instance is reused. If it is already showing, it is dismissed before being
		// shown again with the new text.
		if (mPayDialog == null) {
			mPayDialog = new LiveExistDialog(mAvLiveActivity);
		} else {
			if (mPayDialog.isShowing()) {
				mPayDialog.dismiss();
			}
		}
		Analytics.getInstance().event("chipps", "refer:recharge_dia_mic",
				"source:" + mAvLiveActivity.getSourceRefer());
		
		String content = "";
		if(chipType == 3){
			content = getContext().getString(R.string.s_buy_ticket_tip);
		}else if(chipType == 4){
			content = getContext().getString(R.string.s_buy_ticket_tip1);
		}
		
		mPayDialog.showDialog(
				-1,
				content, 
				getContext().getString(R.string.app_recharge),
				getContext().getString(R.string.s_not_recharge),
				new LiveExistDialog.LiveDialogListener() {

					@Override
					public void posListener() {
						// The dialog is dismissed only while the host is alive, but PayActivity is
						// opened and the click is logged either way.
						if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
							mPayDialog.dismiss();
						}
						PayActivity.invoke(mAvLiveActivity);
						Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:recharge",
								"source:" + mAvLiveActivity.getSourceRefer());
					}

					@Override
					public void cancleListener() {
						// Cancelling only dismisses the dialog, and does nothing once the host is
						// finishing.
						if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
							return;
						}
						mPayDialog.dismiss();
					}
		});
    }
}
