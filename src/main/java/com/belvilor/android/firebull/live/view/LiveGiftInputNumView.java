/*
 * Lets the user type a custom quantity for one gift. showGiftInputNumView stores the gift, shows
 * the view, focuses the edit text and opens the keyboard. Tapping the confirm button runs
 * saveInputNum, which validates the number and passes it to the gift helper's
 * showGiftBoardViewWithNum. Tapping anywhere else on this view, or removing it, reopens the gift
 * board with a count of 0. mCurLiveGift is shared by all of these paths and must be set before
 * saveInputNum can succeed.
 */
package com.belvilor.android.firebull.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.LiveGift;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 礼物自定义数量输入View
 */
public class LiveGiftInputNumView extends AbsBaseLiveView implements View.OnClickListener {
    public TextView mSureBtn;
    public EditText mInputGiftNumEt;
    /**
     * The gift being counted; set by showGiftInputNumView and read by every path that reopens the
     * gift board.
     */
    public LiveGift mCurLiveGift;

    public LiveGiftInputNumView(Context context) {
        super(context);
        // All three constructors inflate the same layout and wire the same listeners, so a change
        // to one must be repeated in the others.
        RelativeLayout.inflate(getContext(), R.layout.include_gift_input_num_view, this);

        mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
        mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);

        mSureBtn.setOnClickListener(this);
        // A click on the view itself, outside the button, counts as dismissal and is handled in
        // onClick.
        this.setOnClickListener(this);
    }

    public LiveGiftInputNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.include_gift_input_num_view, this);
        mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
        mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);

        mSureBtn.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveGiftInputNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RelativeLayout.inflate(getContext(), R.layout.include_gift_input_num_view, this);

        mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
        mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);

        mSureBtn.setOnClickListener(this);
        this.setOnClickListener(this);
    }
    @Override
    public boolean canRemoved() {
        // After removal, the gift board reopens with count 0 after a 100 ms delay rather than
        // straight away.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, 0);
            }
        }, 100);

        return super.canRemoved();
    }

    @Override
    public void onClick(View v) {
        if (v == mSureBtn) {
            saveInputNum();
        } else {
            hideInputSoft(true, mInputGiftNumEt);
            mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, 0);
        }
    }

    /**
     * 隐藏键盘并记录数量
     */
    public void saveInputNum() {
        String numStr = mInputGiftNumEt.getText().toString();
        // Empty text, or no gift set, shows the "cannot be 0" toast and leaves the view open.
        if (StringUtil.isNull(numStr) || mCurLiveGift == null) {
            CommonUtil.showToast("输入数量不能为0");
            return;
        }
        int num;
        // Integer.valueOf throws for non-digit text or values beyond the int range, such as
        // "99999999999". That case shows the maximum-count toast, as if the number were too large.
        try {
            num = Integer.valueOf(numStr);
        } catch (NumberFormatException e) {
            CommonUtil.showToast("一次最多送" + mCurLiveGift.maxNum + "个礼物哦");
            return;
        }
        if (num == 0) {
            CommonUtil.showToast("输入数量不能为0");
            return;
        }
        // With maxNum 99, an input of 100 is rejected and 99 is accepted.
        if (num > mCurLiveGift.maxNum) {
            CommonUtil.showToast("一次最多送" + mCurLiveGift.maxNum + "个礼物哦");
            return;
        }
        hideInputSoft(true, mInputGiftNumEt);
        mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, num);
        // The field is cleared only on success, so the next time the view opens it starts empty.
        mInputGiftNumEt.setText("");
    }

    /**
     * 弹出框显示
     */
    public void showGiftInputNumView(LiveGift liveGift) {
        this.mCurLiveGift = liveGift;
        showView();
        // The edit text takes focus before the keyboard is requested, so typing goes into it.
        mInputGiftNumEt.requestFocus();
        showInputSoft(mInputGiftNumEt);
    }
}
