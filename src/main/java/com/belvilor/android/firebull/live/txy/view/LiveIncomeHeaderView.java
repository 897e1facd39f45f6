/*
 * A header with three count rows, of which show*Layout makes exactly one visible. setViewValue
 * writes a count only into rows that are currently visible, so a show method must be called first.
 * Passing null content hides all three rows.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.content.FireIncomeContent;

public class LiveIncomeHeaderView extends LinearLayout {

    /**
     * Row containers; their visibility decides which counts setViewValue updates.
     */
    public LinearLayout mFtInfoLayout;
    public LinearLayout mFfInfoLayout;
    public LinearLayout mFbInfoLayout;

    public TextView mFfCountTv;
    public TextView mFtCountTv;
    public TextView mFbCountTv;


    public LiveIncomeHeaderView(Context context) {
        super(context);
        init();
    }

    public LiveIncomeHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveIncomeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_live_income_header, this);

        mFtInfoLayout = (LinearLayout) findViewById(R.id.ll_ft_info);
        mFfInfoLayout = (LinearLayout) findViewById(R.id.ll_ff_info);
        mFbInfoLayout = (LinearLayout) findViewById(R.id.ll_fb_info);

        mFfCountTv = (TextView) findViewById(R.id.tv_ff_count);
        mFtCountTv = (TextView) findViewById(R.id.tv_ft_count);
        mFbCountTv = (TextView) findViewById(R.id.tv_fb_count);
    }

    public void setViewValue(FireIncomeContent irc){
        if (irc == null){
            // After null content, every row stays gone and no counts are written until a show
            // method makes a row visible again.
            mFfInfoLayout.setVisibility(View.GONE);
            mFtInfoLayout.setVisibility(View.GONE);
            mFbInfoLayout.setVisibility(View.GONE);
            return;
        }
        // Rows that are gone keep whatever text they had before.
        if (mFfInfoLayout.getVisibility() == View.VISIBLE){
            mFfCountTv.setText(String.valueOf(irc.totalFireAmount));
        }

        if (mFtInfoLayout.getVisibility() == View.VISIBLE){
            mFtCountTv.setText(String.valueOf(irc.totalIncomeTicketAmount));
        }

        if (mFbInfoLayout.getVisibility() == View.VISIBLE){
            mFbCountTv.setText(String.valueOf(irc.totalIncomeFBAmount));
        }
    }

    /**
     * Each show method sets all three rows, so only the named row is visible afterwards.
     */
    public void showFbLayout(){
        mFfInfoLayout.setVisibility(View.GONE);
        mFtInfoLayout.setVisibility(View.GONE);
        mFbInfoLayout.setVisibility(View.VISIBLE);
    }

    public void showFfLayout(){
        mFfInfoLayout.setVisibility(View.VISIBLE);
        mFtInfoLayout.setVisibility(View.GONE);
        mFbInfoLayout.setVisibility(View.GONE);
    }

    public void showFtLayout(){
        mFfInfoLayout.setVisibility(View.GONE);
        mFtInfoLayout.setVisibility(View.VISIBLE);
        mFbInfoLayout.setVisibility(View.GONE);
    }
}
