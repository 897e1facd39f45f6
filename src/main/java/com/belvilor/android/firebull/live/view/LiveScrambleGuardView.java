/*
 * Lets the user bid fire tickets to become the guard of a live stream. setLiveInfo takes the base
 * amount from the guard list and fills in the lowest valid bid. The ticket field and its minus and
 * plus buttons change the bid in steps of 10, and a text watcher on the field decides whether
 * minus is enabled. The become button checks the input, then either opens payment or posts a
 * BecomeGuardTask, which reaches back to the view through a weak reference to hide it on success.
 * setLiveInfo should run before the user interacts, because mAmont starts at 0 and every bound is
 * derived from it.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.BecomeGuardContent;
import com.belvilor.android.firebull.content.GuardListContent;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

/**
 * 争抢守护View
 */
public class LiveScrambleGuardView extends AbsBaseLiveView implements View.OnClickListener {

    /**
     * Set by setLiveInfo; its lsid goes into the post params when it is non-null and not empty.
     */
    public Live mLive;
    public LinearLayout mRootViewLl;
    public EditText mFireticketCountEdit;//火票数
    public ImageView mFireticketLessIv;//减火票
    public ImageView mFireticketAddIv;//加火票
    public EditText mGuardDeclarationEdit;//守护宣言
    public TextView mGuardDeclarationCountTv;//守护宣言总数
    public TextView mBecomeGuardTv;//立即成为
    public TextView mGuardFeedbackTv;//回馈
    /**
     * Read once in init; its ticketCount is compared with the bid to choose between paying first
     * and posting.
     */
    public UserInfo mUserInfo;
    /**
     * Base amount for the bid; the lowest accepted bid is mAmont + 10, and minus is enabled only
     * from mAmont + 20 upward.
     */
    public int mAmont;

    public LiveScrambleGuardView(Context context) {
        super(context);
        init();
    }

    public LiveScrambleGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveScrambleGuardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.include_live_scramble_guard_view, this);
        mUserInfo = Session.getInstance().getCurUserInfo();
        mRootViewLl = (LinearLayout) findViewById(R.id.ll_rootview);
        mFireticketCountEdit = (EditText) findViewById(R.id.edit_fireticket_count);
        mFireticketLessIv = (ImageView) findViewById(R.id.iv_fireticket_less);
        mFireticketAddIv = (ImageView) findViewById(R.id.iv_fireticket_add);
        mGuardDeclarationEdit = (EditText) findViewById(R.id.edit_guard_declaration);
        mGuardDeclarationCountTv = (TextView) findViewById(R.id.tv_guard_declaration_count);
        mBecomeGuardTv = (TextView) findViewById(R.id.tv_become_guard);
        mGuardFeedbackTv = (TextView) findViewById(R.id.tv_guard_feedback);

        // Taps on the view itself, outside the content, hide it.
        this.setOnClickListener(this);
        mFireticketLessIv.setOnClickListener(this);
        mFireticketAddIv.setOnClickListener(this);
        mBecomeGuardTv.setOnClickListener(this);
        // The content layout gets its own listener so that taps inside it land on the do-nothing
        // branch of onClick instead of hiding the view.
        mRootViewLl.setOnClickListener(this);

        mFireticketCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Minus is greyed out when one more step of 10 would go below the minimum. For
                // example, with mAmont 90 a bid of 100 gives 100 < 110, so minus is disabled; a
                // bid of 110 enables it, and minus then gives 100.
                if (getFireticketCount() < mAmont + 20) {
                    mFireticketLessIv.setImageResource(R.mipmap.ic_fireticket_less_gray);
                    mFireticketLessIv.setClickable(false);
                } else {
                    mFireticketLessIv.setImageResource(R.mipmap.ic_fireticket_less);
                    mFireticketLessIv.setClickable(true);
                }
            }
        });
        mGuardDeclarationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current statement length over 16, for example "5/16" for five
                // characters.
                mGuardDeclarationCountTv.setText(editable.toString().length() + "/16");
            }
        });
    }


    /**
     * 获取当前火票输入值
     *
     * @return 输入为空时返回0
     */
    private int getFireticketCount() {
        String fireticketCount = mFireticketCountEdit.getText().toString();
        // An empty field counts as 0, which fails the check in isCanSuccess and disables minus.
        if (TextUtils.isEmpty(fireticketCount)) {
            return 0;
        }
        // Text that is not a plain int, such as a value past int range, is treated as 0.
        try {
            return Integer.parseInt(fireticketCount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /**
     * 是否可以成功守护
     */
    private boolean isCanSuccess() {
        // With mAmont 90, a bid of 99 is rejected and the toast asks for at least 100; a non-empty
        // statement is checked next.
        if (getFireticketCount() < mAmont + 10) {// 大于等于最低点燃火票
            CommonUtil.showToast("火票数量需要大于等于" + (mAmont + 10));
            return false;
        } else if (TextUtils.isEmpty(mGuardDeclarationEdit.getText().toString())) {
            CommonUtil.showToast("请输入守护宣言");
            return false;
        }
        return true;
    }

    @Override
    public void hideView() {
        // After 100 ms on the UI thread, closes the keyboard, undoes the fitsSystemWindows set in
        // showView, and then runs the base hide.
        postDelayed(() -> {
            ShortcutsUtil.hideSoftInput(mAvLiveActivity, mFireticketCountEdit);
            setFitsSystemWindows(false);
            LiveScrambleGuardView.super.hideView();
        }, 100);
    }

    @Override
    public void onClick(View view) {
        // Taps inside the content are consumed here so that the view stays open.
        if (view == mRootViewLl) {
            //点击内容区域，不隐藏view
        } else if (view == this) {//点击空白，隐藏view
            hideView();
        } else if (view == mFireticketLessIv) {
            // setText puts the caret at the start, so setSelection moves it to the end; the text
            // change also runs the watcher, which updates the state of minus.
            mFireticketCountEdit.setText(String.valueOf(getFireticketCount() - 10));
            mFireticketCountEdit.setSelection(mFireticketCountEdit.getText().toString().length());
        } else if (view == mFireticketAddIv) {
            // Adds 10 with no upper bound in this method; the watcher then re-enables minus once
            // the bid reaches mAmont + 20.
            mFireticketCountEdit.setText(String.valueOf(getFireticketCount() + 10));
            mFireticketCountEdit.setSelection(mFireticketCountEdit.getText().toString().length());
        } else if (view == mBecomeGuardTv) {
            if (isCanSuccess()) {
                // If the balance is lower than the bid, payment opens and nothing is posted, so
                // the user has to tap again after paying.
                if (mUserInfo.ticketCount < getFireticketCount()) {
                    PayActivity.invoke(mAvLiveActivity);
                } else {
                    // The bid and statement are copied into the task when the tap happens, so
                    // later edits do not change this request.
                    new BecomeGuardTask(this, getFireticketCount(), mGuardDeclarationEdit.getText().toString()).post();
                }
            }
        }
    }


    /**
     * 设置当前直播信息
     *
     * @param live             当前直播
     * @param guardListContent 守护信息
     */
    public void setLiveInfo(Live live, GuardListContent guardListContent) {
        mLive = live;
        // When the guard list has no uid, the base is lowered by 10 so that the lowest bid equals
        // the listed amount: an amount of 100 with no uid gives mAmont 90 and a minimum of 100,
        // while with a uid the minimum is 110.
        mAmont = guardListContent.data.amount;
        if (TextUtils.isEmpty(guardListContent.data.uid)) {
            mAmont = mAmont - 10;
        }
        mGuardFeedbackTv.setText(guardListContent.rewardTip);
        // Fills in the lowest valid bid; this value is below mAmont + 20, so the watcher disables
        // minus.
        mFireticketCountEdit.setText(String.valueOf(mAmont + 10));
        mFireticketCountEdit.setSelection(mFireticketCountEdit.getText().toString().length());
    }


    @Override
    public void showView() {
        super.showView();
        // Set here and reset in hideView.
        LiveScrambleGuardView.this.setFitsSystemWindows(true);
        mFireticketCountEdit.requestFocus();
        // Focuses the ticket field, then opens the keyboard after a 10 ms post.
        postDelayed(() -> ShortcutsUtil.showSoftInput(getContext(), mFireticketCountEdit), 10);
    }


    public static class BecomeGuardTask extends GsonRequestWrapper<BecomeGuardContent> {
        /**
         * A weak reference, so the pending request does not keep the view alive; every callback
         * goes through hasDetached before using it.
         */
        public WeakReference<LiveScrambleGuardView> mWeak;

        public String mAmont;
        public String mStatement;

        private BecomeGuardTask(LiveScrambleGuardView broadcastView, int amont, String statement) {
            mWeak = new WeakReference<LiveScrambleGuardView>(broadcastView);
            // The amount is stored as a string because it is only used as a post parameter.
            this.mAmont = String.valueOf(amont);
            this.mStatement = statement;
        }

        private void post() {
            start(Request.Method.POST, BecomeGuardContent.class);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().GUARD_HAVEGUADE;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> paramsMap = PostParams.getPostParams(WaquAPI.getInstance().GUARD_HAVEGUADE);
            LiveScrambleGuardView liveScrambleGuardView = mWeak.get();
            // When the view is detached, only the base params are returned, without lsid, amount
            // or statement.
            if (hasDetached(liveScrambleGuardView)) {
                return paramsMap;
            }
            if (liveScrambleGuardView.mLive != null && StringUtil.isNotNull(liveScrambleGuardView.mLive.lsid)) {
                paramsMap.put("lsid", liveScrambleGuardView.mLive.lsid);//直播id
            }
            paramsMap.put("amount", mAmont);//火票数量
            paramsMap.put("statement", mStatement);//宣言

            return paramsMap;
        }

        private boolean hasDetached(LiveScrambleGuardView liveScrambleGuardView) {
            // Counts as detached when the view has been collected, or when mBeautyActivity is null
            // or finishing.
            return (liveScrambleGuardView == null
                    || liveScrambleGuardView.mBeautyActivity == null
                    || liveScrambleGuardView.mBeautyActivity.isFinishing());
        }

        private void sendFireFlameFail() {
            LiveScrambleGuardView broadcastView = mWeak.get();
            if (hasDetached(broadcastView)) {
                return;
            }
        }

        @Override
        public void onSuccess(BecomeGuardContent content) {
            LiveScrambleGuardView liveScrambleGuardView = mWeak.get();
            if (hasDetached(liveScrambleGuardView)) {
                return;
            }
            // The view hides only when the server reports success; the server's msg is shown as a
            // toast in both cases.
            if (content.success) {
                liveScrambleGuardView.hideView();
            }
            CommonUtil.showToast(content.msg);
        }

        @Override
        public void onAuthFailure(int status) {
            sendFireFlameFail();
            // Status 403 also logs the user out; for other statuses only the detachment check
            // runs.
            if (status == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int err, VolleyError volleyError) {
            sendFireFlameFail();
        }
    }
}
