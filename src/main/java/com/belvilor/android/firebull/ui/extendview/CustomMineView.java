/*
 * Shows a score and a name from an inflated layout, and keeps the id and numeric value passed to
 * setInfo so the getters can return them.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.utils.UIUtils;

public class CustomMineView extends RelativeLayout implements View.OnClickListener {
    public TextView mScoreTv;
    public TextView mNameTv;

    public String mDiamondId;
    public double mDiamondValue;

    /**
     * All three constructors inflate the same layout and look up the same two views, so a view
     * built in code behaves like one built from XML.
     */
    public CustomMineView(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.include_costom_mine_view, this);
        mScoreTv = (TextView) findViewById(R.id.tv_score);
        mNameTv = (TextView) findViewById(R.id.tv_name);
    }

    public CustomMineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.include_costom_mine_view, this);
        mScoreTv = (TextView) findViewById(R.id.tv_score);
        mNameTv = (TextView) findViewById(R.id.tv_name);
    }

    public CustomMineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(getContext(), R.layout.include_costom_mine_view, this);
        mScoreTv = (TextView) findViewById(R.id.tv_score);
        mNameTv = (TextView) findViewById(R.id.tv_name);
    }


    @Override
    public void onClick(View v) {

    }

    public String getDiamondId() {
        return mDiamondId;
    }

    public double getDiamondValue() {
        return mDiamondValue;
    }

    /**
     * Stores id and value before updating the views so the getters match what is shown; the score
     * is formatted by UIUtils.getDouble2String, and the name is shown as given.
     */
    public void setInfo(String id, double diamond, String name) {
        mDiamondId = id;
        mDiamondValue = diamond;
        mScoreTv.setText(UIUtils.INSTANCE.getDouble2String(mDiamondValue));
        mNameTv.setText(name);
    }
}
