/*
 * A toggle switch drawn from three bitmaps: an on background, an off background and a sliding
 * knob. mCurrentStats holds the checked state and mCurrentX a horizontal position. onDraw picks
 * the background by comparing mCurrentX with half the on bitmap's width. It places the knob at the
 * finger position while mIsOnSlip is set, otherwise at the end that matches the state. A touch
 * release flips the state through setChecked, which notifies the listener; a cancel restores the
 * current state without a callback.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.belvilor.android.firebull.R;

public class SlipButton extends View implements OnTouchListener {
	public boolean isNeedSwitch = true;
    public boolean mIsOnSlip;
    public boolean mCurrentStats;
    /**
     * Set when checked. onDraw then resets mCurrentX to the checked position once and clears the
     * flag.
     */
    public boolean flag = false;
    public float mCurrentX;
    
    public Bitmap mBgOn;
    public Bitmap mBgOff;
    public Bitmap mBgSlip;
    public Rect mOn;
    public Rect mOff;

    public Paint mPaint;
    public OnChangedListener mChangeListener;
    public Matrix mMatrix;
    
    public SlipButton(Context context) {
        super(context);
        init();
    }

	public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        mBgOn = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_sb_on);
        mBgOff = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_sb_off);
        mBgSlip = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_sb_alpha);
        
        // mOn holds the knob at the left edge and mOff the knob flush with the off bitmap's right
        // edge. onDraw uses only their left values.
        mOn = new Rect(0, 0, mBgSlip.getWidth(), mBgSlip.getHeight());
        mOff = new Rect(mBgOff.getWidth() - mBgSlip.getWidth(), 0, mBgOff.getWidth(), mBgSlip.getHeight());
        mMatrix = new Matrix();
        mPaint = new Paint();
        setOnTouchListener(this);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	 super.onDraw(canvas);
		   if(flag){
		    	//当flag为true时，设为开ON
		    	mCurrentX=mBgOn.getWidth()/2;  //修改当前位置
		    	flag=false;				 //还原flag
		    }
		   
         float x;
         // Example with an on width of 100: mCurrentX 50 (checked) draws the on background, and
         // mCurrentX 0 (unchecked) draws the off background.
         if (mCurrentX < (mBgOn.getWidth() / 2)) {
        	 canvas.drawBitmap(mBgOff, mMatrix, mPaint);
        } else {
        	 canvas.drawBitmap(mBgOn, mMatrix, mPaint);
        }
         if (mIsOnSlip) {
             if (mCurrentX >= mBgOn.getWidth()) {
                 x = mBgOn.getWidth() - mBgSlip.getWidth()/2;
             } else {
                 x = mCurrentX - mBgSlip.getWidth()/2;
             }
         } else {
            // With an off width of 100 and a knob width of 40, checked puts the knob at 60 and
            // unchecked at 0.
            if (mCurrentStats) {
                 x = mOff.left;
             } else {
                 x = mOn.left;
             }
         }
       
         // Keeps the knob inside the on bitmap, between 0 and its width minus the knob width.
         if (x < 0) {
             x = 0;
         } else if (x > mBgOn.getWidth() - mBgSlip.getWidth()) {
             x = mBgOn.getWidth() - mBgSlip.getWidth();
         }
         canvas.drawBitmap(mBgSlip, x, 0, mPaint);
    }
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	if(!isNeedSwitch){
    		// Consumes the touch without changing state, so the switch is locked.
    		return true;
    	}
        switch (event.getAction()) {
            // Only records the position; no redraw is requested here. Returning true for
            // ACTION_DOWN keeps the later events arriving.
            case MotionEvent.ACTION_MOVE:  
                mCurrentX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Toggles on every release, whatever distance was moved.
                setChecked(!mCurrentStats);
                break;
            case MotionEvent.ACTION_CANCEL:
                setCheckedNoCallback(mCurrentStats);
                break;
            default:
                break;
        }
        return true;
    }
    
    public void setOnChangedListener(OnChangedListener listener) {
        mChangeListener = listener;
    }
    
    /**
     * Calls the listener even when the state is unchanged.
     */
    public void setChecked(boolean checked) {
    	if (checked) {
    		flag=true;
    		mCurrentStats = true;
    		mCurrentX=mBgOn.getWidth()/2;
		}else {
			flag = false;
			mCurrentStats = false;
			mCurrentX=0;
		}
        invalidate();
        if(mChangeListener != null){
        	mChangeListener.onChanged(this, mCurrentStats);
        }
    }
    
    public void setCheckedNoCallback(boolean checked) {
    	if (checked) {
    		flag=true;
    		mCurrentStats = true;
    		mCurrentX=mBgOn.getWidth()/2;
		}else {
			flag = false;
			mCurrentStats = false;
			mCurrentX=0;
		}
        invalidate();
    }
    
    public boolean getCurrentState(){
    	return mCurrentStats;
    }

	public void isNeedSwitch(boolean isNeedSwitch) {
		this.isNeedSwitch = isNeedSwitch;
	}

	public interface OnChangedListener {
        void onChanged(View view, boolean isChecked);
    }
}
