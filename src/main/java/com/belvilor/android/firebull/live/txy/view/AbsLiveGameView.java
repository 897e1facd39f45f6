/*
 * Base for live game panels that slide in from the bottom and out again, refresh an embedded web
 * record view and run a countdown. Subclasses supply loadData, which the countdown calls when it
 * finishes. They must also fill in the widget fields that the timer and updateJoinUsers use.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.ZuanzuanLe;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;

public abstract class AbsLiveGameView extends AbsBaseLiveView {

	public ProgressBar mProgressBar;
	public TextView mProgressTV,mGameCountDownTv,mJoinedCountTv;
	public Button mJoinOneBtn,mJoinAllBtn;
	public View mProgressDividerView;
	public CommonWebView mOpenRecordWebview;
	public ZuanzuanLe mZuanzuanLe;
	public GameCountDownTimer mCountDownTimer;
	public boolean isSubmit;
	
	public abstract void loadData(boolean isReenter);
	
	public AbsLiveGameView(Context context) {
		super(context);
	}
	
	public AbsLiveGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsLiveGameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void hideView() {
		// The slide-out animation is started before the base method sets GONE and removes the
		// view.
		showViewAnim(AbsLiveGameView.this, getAnimation(R.anim.slide_out_bottom));
		super.hideView();
	}
	
	@Override
	public void showView() {
		showViewAnim(AbsLiveGameView.this, getAnimation(R.anim.slide_in_bottom));
		super.showView();
	}
	
	 public void updateJoinUsers(int type){
	    	// type 1 asks the web page to refresh the award status, and any other value refreshes
	    	// the join status. mOpenRecordWebview must be set before this is called.
	    	if(type == 1){
	    		mOpenRecordWebview.nativeCallBackJs("refreshAwardStatus");
	    	}else{
	    		mOpenRecordWebview.nativeCallBackJs("refreshJoinStatus");
	    	}
	    }
	 /**
	  * A non-static inner class, so it can reach the enclosing view's countdown text and loadData.
	  */
	 final class GameCountDownTimer extends CountDownTimer {

		 public GameCountDownTimer(long millisInFuture, long countDownInterval) {
			 super(millisInFuture, countDownInterval);
		 }

		 @Override
		 public void onFinish() {
			 mGameCountDownTv.setText("00:00:00");
			 // When the time runs out, the game data is reloaded with isReenter set to false.
			 loadData(false);
		 }

		 @Override
		 public void onTick(long millisUntilFinished) {
			 // The text shows minutes:seconds:hundredths. For 125340 ms: timeL is 125, min is 2,
			 // sec is 5, and ms is 340 / 10 = 34, which gives "02:05:34".
			 long timeL = millisUntilFinished / 1000;
			 long min = timeL / 60;
			 long sec = timeL % 60;
			 long ms = millisUntilFinished % 1000;
			 ms = ms / 10;
			 StringBuilder builder = new StringBuilder();
			 // Minutes are capped at 99 to keep two digits, while the seconds still come from the
			 // full value. For example, 6001 s gives min 100, so the text starts with "99:01".
			 if(min > 99){
				 builder.append("99");
			 }else{
				 if(min < 10){
					 builder.append("0").append(min);
				 }else{
					 builder.append(min);
				 }
			 }
			 builder.append(":");
			 if(sec < 10){
				 builder.append("0").append(sec);
			 }else{
				 builder.append(sec);
			 }
			 builder.append(":");
			 if(ms < 10){
				 builder.append("0").append(ms);
			 }else{
				 builder.append(ms);
			 }
			 mGameCountDownTv.setText(builder.toString());
		 }
	 }
}
