/*
 * A gender chooser that reports the user's pick through OnSelectGenderListener and then removes
 * itself from its parent. The three choices send "1", "0" or an empty string. Each constructor
 * inflates the same layout and wires the same four buttons and backdrop.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;

/**
 * 用户个人信息 -- 选择性别
 *
 */
public class ProfileGenderView extends LinearLayout implements
        View.OnClickListener {

    public TextView mManTv;
    public TextView mWomanTv;
    public TextView mUnknownTv;

    /**
     * Optional. Every call through it is guarded by a null check, so the chooser still closes when
     * it is unset.
     */
    public OnSelectGenderListener mGenderListener;

    public ProfileGenderView(Context context) {
        super(context);

        inflate(getContext(), R.layout.include_profile_gender_view,this);

        mManTv = (TextView) findViewById(R.id.tv_gender_man);
        mWomanTv = (TextView) findViewById(R.id.tv_gender_woman);
        mUnknownTv = (TextView) findViewById(R.id.tv_gender_unknown);


        findViewById(R.id.v_empty_gender).setOnClickListener(this);
        mManTv.setOnClickListener(this);
        mWomanTv.setOnClickListener(this);
        mUnknownTv.setOnClickListener(this);
        findViewById(R.id.tv_gender_cancel).setOnClickListener(this);


    }

    /**
     * Detaches the view if it has a parent, and does nothing otherwise.
     */
    public void hideView(){

        if(getParent()!=null){
            ((ViewGroup)getParent()).removeView(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Maps the three text views to "1", "0" and "" in that order. The cancel button and the
        // backdrop send nothing.
        if(v == mManTv){
            if(mGenderListener!=null){
                mGenderListener.onSelectGender("1");
            }
        }else if(v == mWomanTv){
            if(mGenderListener!=null){
                mGenderListener.onSelectGender("0");
            }
        }else if(v == mUnknownTv){
            if(mGenderListener!=null){
                mGenderListener.onSelectGender("");
            }
        }
        // Reached on every click, so any tap closes the chooser.
        hideView();
    }

    public void setOnSelectGenderListener(OnSelectGenderListener listener){
        mGenderListener = listener;
    }

    /**
     * Called with one of the three gender strings above, before the view is removed.
     */
    public interface OnSelectGenderListener{
        void onSelectGender(String gender);
    }




    /**
     * Same setup as the one-argument constructor.
     */
    public ProfileGenderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.include_profile_gender_view,this);

        mManTv = (TextView) findViewById(R.id.tv_gender_man);
        mWomanTv = (TextView) findViewById(R.id.tv_gender_woman);
        mUnknownTv = (TextView) findViewById(R.id.tv_gender_unknown);


        findViewById(R.id.v_empty_gender).setOnClickListener(this);
        mManTv.setOnClickListener(this);
        mWomanTv.setOnClickListener(this);
        mUnknownTv.setOnClickListener(this);
        findViewById(R.id.tv_gender_cancel).setOnClickListener(this);


    }

    /**
     * Same setup as the one-argument constructor.
     */
    public ProfileGenderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.include_profile_gender_view,this);

        mManTv = (TextView) findViewById(R.id.tv_gender_man);
        mWomanTv = (TextView) findViewById(R.id.tv_gender_woman);
        mUnknownTv = (TextView) findViewById(R.id.tv_gender_unknown);


        findViewById(R.id.v_empty_gender).setOnClickListener(this);
        mManTv.setOnClickListener(this);
        mWomanTv.setOnClickListener(this);
        mUnknownTv.setOnClickListener(this);
        findViewById(R.id.tv_gender_cancel).setOnClickListener(this);


    }
}
