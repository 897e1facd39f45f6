/*
 * Card view for one OreTeamTask, shown in one of three modes chosen by mRefer: "task_his",
 * "task_get", or any other value as the default mode. setCardContent stores the item and
 * dispatches to one setter per mode. Each setter sets the visibility of all four optional parts
 * (progress row, end-day row, status icon, claim button), so a rebound card keeps no visibility
 * from its previous bind. The mode also filters clicks, because onClick decides per mode which
 * views reach the base handler.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.OreTeamTask;

public class CardOreTeamTaskView extends AbstractCard<OreTeamTask> {
    public TextView mTaskNameTv;
    public TextView mTaskConditionTv;
    public TextView mTaskContentTv;
    public TextView mTaskAwardTv;
    public LinearLayout mTaskProgressLayout;
    public TextView mTaskProgressTv;
    public LinearLayout mTaskEndDayLayout;
    public TextView mTaskEndDayTv;
    public TextView mTaskGetCountFlagTv;
    public TextView mTaskGetCountTv;
    public TextView mTaskTimeFlagTv;
    public TextView mTaskTimeTv;
    public ImageView mTaskStatusIv;
    public TextView mTaskGetAwardBtn;

    public CardOreTeamTaskView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardOreTeamTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(mContext, R.layout.list_item_ore_team_task, this);
        mTaskNameTv = (TextView) findViewById(R.id.tv_task_name);
        mTaskConditionTv = (TextView) findViewById(R.id.tv_task_condition);
        mTaskContentTv = (TextView) findViewById(R.id.tv_task_content);
        mTaskAwardTv = (TextView) findViewById(R.id.tv_task_award);
        mTaskProgressLayout = (LinearLayout) findViewById(R.id.llayout_task_progress);
        mTaskProgressTv = (TextView) findViewById(R.id.tv_task_progress);
        mTaskEndDayLayout = (LinearLayout) findViewById(R.id.llayout_task_end_day);
        mTaskEndDayTv = (TextView) findViewById(R.id.tv_task_end_day);
        mTaskGetCountFlagTv = (TextView) findViewById(R.id.tv_task_get_count_flag);
        mTaskGetCountTv = (TextView) findViewById(R.id.tv_task_get_count);
        mTaskTimeFlagTv = (TextView) findViewById(R.id.tv_task_time_flag);
        mTaskTimeTv = (TextView) findViewById(R.id.tv_task_time);
        mTaskStatusIv = (ImageView) findViewById(R.id.tv_task_status);
        mTaskGetAwardBtn = (TextView) findViewById(R.id.tv_task_get);
        // Both the claim button and tv_task_detail send clicks to this card's onClick, which then
        // filters them by mode.
        mTaskGetAwardBtn.setOnClickListener(this);
        findViewById(R.id.tv_task_detail).setOnClickListener(this);
    }

    @Override
    public void setCardContent(OreTeamTask mItemObj, int mPosition, ViewGroup parent) {
        if (mItemObj == null) {
            return;
        }

        this.mItemObj = mItemObj;
        this.mPosition = mPosition;

        // equals is called on the constant, so a null mRefer does not throw and falls through to
        // setTaskMineInfo.
        if ("task_his".equals(mRefer)) {
            setTaskHisInfo();
        } else if ("task_get".equals(mRefer)) {
            setTaskGetInfo();
        } else {
            setTaskMineInfo();
        }
    }

    /**
     * History mode shows the progress row and a finish or expiry icon and hides the end-day row
     * and claim button. The count row shows taskHasReward, and the time row shows taskDoneTime
     * under a label chosen by status.
     */
    private void setTaskHisInfo() {
        mTaskNameTv.setText(mItemObj.taskName);
        mTaskConditionTv.setText(mItemObj.taskNeedPoint);
        mTaskContentTv.setText(mItemObj.taskContent);
        mTaskAwardTv.setText(mItemObj.taskReward);
        mTaskProgressTv.setText(mItemObj.taskAdvance);
        mTaskGetCountTv.setText(mItemObj.taskHasReward);
        mTaskTimeTv.setText(mItemObj.taskDoneTime);
        // Only STATUS_EXPIRES gets the expired icon and the expiry-time label. Every other status
        // is drawn with the finished icon and the completion-time label.
        if (mItemObj.taskStatus == OreTeamTask.STATUS_EXPIRES) {
            mTaskStatusIv.setImageResource(R.mipmap.ic_ore_task_end);
            mTaskTimeFlagTv.setText("过期时间：");
        } else {
            mTaskStatusIv.setImageResource(R.mipmap.ic_ore_task_finish);
            mTaskTimeFlagTv.setText("完成时间：");
        }

        mTaskGetCountFlagTv.setText("已获得：");
        mTaskProgressLayout.setVisibility(VISIBLE);
        mTaskEndDayLayout.setVisibility(GONE);
        mTaskStatusIv.setVisibility(VISIBLE);
        mTaskGetAwardBtn.setVisibility(GONE);
    }

    /**
     * Claim mode reuses the count and time rows for other data: taskDoneTimes goes under a
     * completion-condition label and taskValid under a validity label. The progress row, end-day
     * row and status icon are all hidden.
     */
    private void setTaskGetInfo() {
        mTaskNameTv.setText(mItemObj.taskName);
        mTaskConditionTv.setText(mItemObj.taskNeedPoint);
        mTaskContentTv.setText(mItemObj.taskContent);
        mTaskAwardTv.setText(mItemObj.taskReward);
        mTaskGetCountTv.setText(mItemObj.taskDoneTimes);
        mTaskTimeTv.setText(mItemObj.taskValid);

        mTaskGetCountFlagTv.setText("完成条件：");
        mTaskTimeFlagTv.setText("有效期：");

        // The claim button shows only for STATUS_UNGET. It is hidden explicitly otherwise, because
        // a reused card may have shown it for an earlier item.
        if (mItemObj.taskStatus == OreTeamTask.STATUS_UNGET) {
            mTaskGetAwardBtn.setVisibility(VISIBLE);
        } else {
            mTaskGetAwardBtn.setVisibility(GONE);
        }

        mTaskProgressLayout.setVisibility(GONE);
        mTaskEndDayLayout.setVisibility(GONE);
        mTaskStatusIv.setVisibility(GONE);
    }

    /**
     * Default mode always uses the ic_ore_task_ing icon, whatever taskStatus is. It shows
     * taskValid in the end-day row and taskStartTime under the claim-time label, and hides the
     * claim button.
     */
    private void setTaskMineInfo() {
        mTaskNameTv.setText(mItemObj.taskName);
        mTaskConditionTv.setText(mItemObj.taskNeedPoint);
        mTaskContentTv.setText(mItemObj.taskContent);
        mTaskAwardTv.setText(mItemObj.taskReward);
        mTaskProgressTv.setText(mItemObj.taskAdvance);
        mTaskEndDayTv.setText(mItemObj.taskValid);
        mTaskGetCountTv.setText(mItemObj.taskHasReward);
        mTaskTimeTv.setText(mItemObj.taskStartTime);
        mTaskStatusIv.setImageResource(R.mipmap.ic_ore_task_ing);

        mTaskGetCountFlagTv.setText("已获得：");
        mTaskTimeFlagTv.setText("领取时间：");

        mTaskProgressLayout.setVisibility(VISIBLE);
        mTaskEndDayLayout.setVisibility(VISIBLE);
        mTaskStatusIv.setVisibility(VISIBLE);
        mTaskGetAwardBtn.setVisibility(GONE);
    }

    /**
     * In "task_get" mode only taps on the claim button reach super.onClick, so a tap on
     * tv_task_detail is dropped there. In every other mode any click is passed on. For example,
     * with refer "task_his", a tap on tv_task_detail calls super.onClick.
     */
    @Override
    public void onClick(View v) {
        if ("task_get".equals(mRefer)) {
            if (v == mTaskGetAwardBtn) {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }
}
