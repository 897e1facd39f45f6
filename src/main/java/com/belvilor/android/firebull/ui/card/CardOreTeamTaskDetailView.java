/*
 * Card view for one OreTeamTaskDetail row. init inflates include_ore_team_task_detail and caches
 * three text views. setCardContent copies the item's date, activityDesc and statusDesc into them
 * unchanged, with no formatting.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.OreTeamTaskDetail;

public class CardOreTeamTaskDetailView extends AbstractCard<OreTeamTaskDetail> {
    public TextView mTaskTimeTv;
    public TextView mTaskLivenessTv;
    public TextView mTaskAwardTv;

    public CardOreTeamTaskDetailView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardOreTeamTaskDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(mContext, R.layout.include_ore_team_task_detail, this);
        mTaskTimeTv = (TextView) findViewById(R.id.tv_task_time);
        mTaskLivenessTv = (TextView) findViewById(R.id.tv_task_liveness);
        mTaskAwardTv = (TextView) findViewById(R.id.tv_task_award);
    }

    @Override
    public void setCardContent(OreTeamTaskDetail mItemObj, int mPosition, ViewGroup parent) {
        // A null item returns before mItemObj and mPosition are updated, so the card keeps both
        // the data and the text of the row it last showed.
        if (mItemObj == null) {
            return;
        }

        this.mItemObj = mItemObj;
        this.mPosition = mPosition;

        mTaskTimeTv.setText(this.mItemObj.date);
        mTaskLivenessTv.setText(this.mItemObj.activityDesc);
        mTaskAwardTv.setText(this.mItemObj.statusDesc);
    }
}
