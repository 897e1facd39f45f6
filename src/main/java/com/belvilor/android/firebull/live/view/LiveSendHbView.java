/*
 * Builds an overlay panel for sending a currency red packet to an anchor during a live session.
 * showView stores the LiveHb and Anchor, derives the usable balance as the balance minus
 * joinThreshold, and attaches the view to the given parent. The watcher on the amount field
 * recomputes the fee on every edit and enables the send button only when amount plus fee fits that
 * usable balance. The send button fills and shows the inner confirmation layer
 * (rlayout_live_hb_empty), and its confirm button calls submit, which posts the request and, on
 * success, writes the returned balance back into the shared LiveHb and detaches the view. showView
 * must run before the user edits the amount or taps the info texts, since those paths read
 * mLiveHb.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleTextWatcher;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.live.model.LiveHb;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Map;
import java.util.Set;

public class LiveSendHbView extends AbsBaseLiveView implements View.OnClickListener {
    /**
     * Fee rate, minimum fee, threshold and balance supplied by showView; it stays null until then,
     * and submit's success callback writes the new balance back into this same object.
     */
    public LiveHb mLiveHb;
    public TextView mCancelTv;
    public TextView mFinalHjCountTv;
    public TextView mServiceChargeTv;
    public TextView mMineHuojingTv;
    public EditText mHuojingCountEt;
    public EditText mHbPostscriptEt;
    public TextView mSendHbBtn;

    /**
     * Set in showView to mineHuojingCount minus joinThreshold; it is zero or negative when the
     * balance does not exceed the threshold.
     */
    public double mUseAbleHjCount;
    /**
     * Set in showView to the fee on the whole usable balance, raised to minFee when lower; e.g.
     * usable 1000 at rate 0.05 gives 50, and with minFee 100 it becomes 100.
     */
    public double mMaxRate;
    /**
     * Recipient shown in the confirmation layer and sent as toUid; a confirm tap with this still
     * null returns without a request.
     */
    public Anchor mReceiveAnchor;
    /**
     * Confirm button of the confirmation layer; submit disables it while a request is in flight,
     * and each request callback and showView enable it again.
     */
    public TextView mSureBtn;

    public LiveSendHbView(Context context) {
        super(context);
        // Inflation goes through mAvLiveActivity, a base-class field, rather than the
        // constructor's context argument.
        RelativeLayout.inflate(mAvLiveActivity, R.layout.include_live_send_hb, this);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mMineHuojingTv = (TextView) findViewById(R.id.tv_mine_huojing);
        mHuojingCountEt = (EditText) findViewById(R.id.et_huojing_count);
        mHbPostscriptEt = (EditText) findViewById(R.id.et_hb_postscript);
        mFinalHjCountTv = (TextView) findViewById(R.id.tv_huojing_count);
        mServiceChargeTv = (TextView) findViewById(R.id.tv_service_charge);
        mSendHbBtn = (TextView) findViewById(R.id.tv_send_hb);
        mSureBtn = (TextView)findViewById(R.id.tv_app_sure);
        // Registering the root makes the panel itself clickable, so taps on its background are
        // consumed; onClick has no branch for the root and does nothing for it.
        setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mSendHbBtn.setOnClickListener(this);
        mServiceChargeTv.setOnClickListener(this);
        mMineHuojingTv.setOnClickListener(this);
        // Tapping the confirmation layer's background or tv_app_cancel only hides that layer and
        // leaves the panel open.
        findViewById(R.id.rlayout_live_hb_empty).setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        findViewById(R.id.tv_app_cancel).setOnClickListener(this);
        // Worked case: amount 200 at rate 0.05 gives a fee of 10, raised to 20 when minFee is 20;
        // with 250 usable, 220 fits and send is enabled, with 210 usable it is disabled.
        mHuojingCountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (StringUtil.isNotNull(text)) {
                    // Only digits are expected here; a non-numeric or over-long value disables
                    // sending.
                    double count;
                    try {
                        // The parsed long is widened to double for the fee arithmetic.
                        count = Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        mSendHbBtn.setEnabled(false);
                        return;
                    }
                    // mLiveHb.fee acts as a rate on the amount, so this dereferences mLiveHb and
                    // relies on showView having set it.
                    double fee = count * mLiveHb.fee;
                    if (fee < mLiveHb.minFee) {
                        fee = mLiveHb.minFee;
                    }
                    mFinalHjCountTv.setText(text);
                    mServiceChargeTv.setText(String.format(mAvLiveActivity.getString(R.string.s_live_hb_fee), fee));
                    boolean enable = true;
                    // Amount and fee are both paid from the usable balance, so their sum must not
                    // exceed it.
                    if((count + fee) > mUseAbleHjCount){
                        enable = false;
                    }
                    mSendHbBtn.setEnabled(enable);
                } else {
                    // An empty field resets the shown amount and fee to zero and blocks sending.
                    mFinalHjCountTv.setText("0");
                    mServiceChargeTv.setText(String.format(mAvLiveActivity.getString(R.string.s_live_hb_fee), 0.0f));
                    mSendHbBtn.setEnabled(false);
                }
            }
        });
    }

    /**
     * Same setup as the single-argument constructor, including the identical amount watcher.
     */
    public LiveSendHbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(mAvLiveActivity, R.layout.include_live_send_hb, this);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mMineHuojingTv = (TextView) findViewById(R.id.tv_mine_huojing);
        mHuojingCountEt = (EditText) findViewById(R.id.et_huojing_count);
        mHbPostscriptEt = (EditText) findViewById(R.id.et_hb_postscript);
        mFinalHjCountTv = (TextView) findViewById(R.id.tv_huojing_count);
        mServiceChargeTv = (TextView) findViewById(R.id.tv_service_charge);
        mSendHbBtn = (TextView) findViewById(R.id.tv_send_hb);
        mSureBtn = (TextView)findViewById(R.id.tv_app_sure);
        setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mSendHbBtn.setOnClickListener(this);
        mServiceChargeTv.setOnClickListener(this);
        mMineHuojingTv.setOnClickListener(this);
        findViewById(R.id.rlayout_live_hb_empty).setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        findViewById(R.id.tv_app_cancel).setOnClickListener(this);

        mHuojingCountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (StringUtil.isNotNull(text)) {
                    double count;
                    try {
                        count = Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        mSendHbBtn.setEnabled(false);
                        return;
                    }
                    double fee = count * mLiveHb.fee;
                    if (fee < mLiveHb.minFee) {
                        fee = mLiveHb.minFee;
                    }
                    mFinalHjCountTv.setText(text);
                    mServiceChargeTv.setText(String.format(mAvLiveActivity.getString(R.string.s_live_hb_fee), fee));
                    boolean enable = true;
                    if((count + fee) > mUseAbleHjCount){
                        enable = false;
                    }
                    mSendHbBtn.setEnabled(enable);
                } else {
                    mFinalHjCountTv.setText("0");
                    mServiceChargeTv.setText(String.format(mAvLiveActivity.getString(R.string.s_live_hb_fee), 0.0f));
                    mSendHbBtn.setEnabled(false);
                }
            }
        });
    }

    /**
     * Same setup as the single-argument constructor, including the identical amount watcher.
     */
    public LiveSendHbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(mAvLiveActivity, R.layout.include_live_send_hb, this);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mMineHuojingTv = (TextView) findViewById(R.id.tv_mine_huojing);
        mHuojingCountEt = (EditText) findViewById(R.id.et_huojing_count);
        mHbPostscriptEt = (EditText) findViewById(R.id.et_hb_postscript);
        mFinalHjCountTv = (TextView) findViewById(R.id.tv_huojing_count);
        mServiceChargeTv = (TextView) findViewById(R.id.tv_service_charge);
        mSendHbBtn = (TextView) findViewById(R.id.tv_send_hb);
        mSureBtn = (TextView)findViewById(R.id.tv_app_sure);
        setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mSendHbBtn.setOnClickListener(this);
        mServiceChargeTv.setOnClickListener(this);
        mMineHuojingTv.setOnClickListener(this);
        findViewById(R.id.rlayout_live_hb_empty).setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        findViewById(R.id.tv_app_cancel).setOnClickListener(this);

        mHuojingCountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (StringUtil.isNotNull(text)) {
                    double count;
                    try {
                        count = Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        mSendHbBtn.setEnabled(false);
                        return;
                    }
                    double fee = count * mLiveHb.fee;
                    if (fee < mLiveHb.minFee) {
                        fee = mLiveHb.minFee;
                    }
                    mFinalHjCountTv.setText(text);
                    mServiceChargeTv.setText(String.format(mAvLiveActivity.getString(R.string.s_live_hb_fee), fee));
                    boolean enable = true;
                    if((count + fee) > mUseAbleHjCount){
                        enable = false;
                    }
                    mSendHbBtn.setEnabled(enable);
                } else {
                    mFinalHjCountTv.setText("0");
                    mServiceChargeTv.setText(String.format(mAvLiveActivity.getString(R.string.s_live_hb_fee), 0.0f));
                    mSendHbBtn.setEnabled(false);
                }
            }
        });
    }


    /**
     * While the confirmation layer is visible, a back press only hides it and returns false;
     * otherwise the base class decides.
     */
    @Override
    public boolean canBack() {
        if(findViewById(R.id.rlayout_live_hb_empty).getVisibility() == VISIBLE){
            findViewById(R.id.rlayout_live_hb_empty).setVisibility(GONE);
            return false;
        }
        return super.canBack();
    }

    @Override
    public void hideView() {
        // The confirmation layer is reset so that the next showView starts without it; detaching
        // is skipped when there is no parent, so a second call does nothing more.
        findViewById(R.id.rlayout_live_hb_empty).setVisibility(GONE);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Views kept in fields are matched by reference, while the confirmation background and its
     * cancel text are matched by id.
     */
    @Override
    public void onClick(View v) {
        if (v == mCancelTv) {
            hideView();
        } else if (v == mSendHbBtn) {
            showConfirmDialog();
        } else if(v.getId() == R.id.rlayout_live_hb_empty || v.getId() == R.id.tv_app_cancel){
            if (findViewById(R.id.rlayout_live_hb_empty).getVisibility() == VISIBLE) {
                findViewById(R.id.rlayout_live_hb_empty).setVisibility(GONE);
            }
        } else if(v == mSureBtn){
            // Without a recipient there is nothing to send, so the tap is ignored and the confirm
            // button stays enabled.
            if(mReceiveAnchor == null){
                return;
            }
            submit();
        } else if (v == mServiceChargeTv) {
            CommonDialog dialog = new CommonDialog(mAvLiveActivity);
            // Shows the fee rate as a percentage and the minimum fee; a rate of 0.05 is formatted
            // as 5.0.
            dialog.setMessage(String.format("手续费%1$s%%,最少收取%2$sFC,上不封顶",mLiveHb.fee * 100,mLiveHb.minFee));
            dialog.setPositiveListener(mAvLiveActivity.getString(R.string.app_iknow), v1 -> dialog.hideDialog());
            dialog.showDialog();
        } else if (v == mMineHuojingTv) {
            CommonDialog dialog = new CommonDialog(mAvLiveActivity);
            // The threshold shown here is the same joinThreshold subtracted from the balance in
            // showView.
            dialog.setMessage(String.format("回馈火晶超出%1$s部分可用于发送火晶红包。", mLiveHb.joinThreshold));
            dialog.setPositiveListener(mAvLiveActivity.getString(R.string.app_iknow), v1 -> dialog.hideDialog());
            dialog.showDialog();
        }
    }

    /**
     * Copies the current recipient name, amount and postscript into the confirmation layer and
     * shows it; the watcher enables the send button only after the field has parsed as a long.
     */
    private void showConfirmDialog(){
        findViewById(R.id.rlayout_live_hb_empty).setVisibility(VISIBLE);
        TextView receiveNameTv = (TextView)findViewById(R.id.tv_live_hb_receive_name);
        TextView sendCountTv = (TextView)findViewById(R.id.tv_live_send_hb_count);
        // Dereferences mReceiveAnchor, so the anchor passed to showView must not be null for this
        // path.
        receiveNameTv.setText(mReceiveAnchor.nickName);
        long count = Long.parseLong(mHuojingCountEt.getText().toString());
        sendCountTv.setText(UIUtils.INSTANCE.getDouble2String(count));
        TextView postscriptTv = (TextView)findViewById(R.id.tv_live_hb_postscript);
        postscriptTv.setText(mHbPostscriptEt.getText());
    }

    /**
     * Disables confirm first so repeated taps cannot start a second request before a callback
     * re-enables it.
     */
    private void submit(){
        mSureBtn.setEnabled(false);
        // The amount is read once here and captured by the request below, so later edits to the
        // field do not change what is sent.
        long count = Long.parseLong(mHuojingCountEt.getText().toString());
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().SEND_FC_REDPACK;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                // Starts from the shared parameters for this endpoint; msg is added only when the
                // postscript is not empty and lsid only when a live session exists.
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().SEND_FC_REDPACK);
                params.put("toUid",mReceiveAnchor.uid);
                params.put("fcAmount",String.valueOf(count));
                if(StringUtil.isNotNull(mHbPostscriptEt.getText().toString())){
                    params.put("msg",mHbPostscriptEt.getText().toString());
                }
                //直播的lsid
                if (mAvLiveActivity.getLive() != null) {
                    params.put("lsid", mAvLiveActivity.getLive().lsid);
                }

                // Builds one "key ,value" line per parameter for the debug log; the map returned
                // is unchanged by this.
                StringBuilder infoStr = new StringBuilder();
                Set<Map.Entry<String, String>> entrySet = params.entrySet();
                for(Map.Entry<String, String> entry : entrySet){
                    infoStr.append(entry.getKey());
                    infoStr.append(" ,");
                    infoStr.append(entry.getValue());
                    infoStr.append("\n");
                }

                LogUtil.d("-----222222, " +infoStr.toString());
                return params;
            }

            @Override
            public void onAuthFailure(int status) {
                UIUtils.INSTANCE.showShortMessage(mAvLiveActivity,"红包发送失败,请重试");
                mSureBtn.setEnabled(true);
            }

            @Override
            public void onError(int status, VolleyError error) {
                mSureBtn.setEnabled(true);
                UIUtils.INSTANCE.showShortMessage(mAvLiveActivity,"红包发送失败,请重试, status=" + status);
            }

            @Override
            public int getTimeOutMs() {
                return 20000;
            }

            @Override
            public void onSuccess(ResultInfoContent resultInfoContent) {
                // Confirm is re-enabled whatever the result, so a failed send can be retried from
                // the same layer.
                mSureBtn.setEnabled(true);
                if(resultInfoContent != null && resultInfoContent.success){
                    // The server's remaining balance replaces the one in the shared LiveHb, so the
                    // next showView derives the usable amount from it.
                    mLiveHb.mineHuojingCount = resultInfoContent.fcAmount;
                    UIUtils.INSTANCE.showShortMessage(mAvLiveActivity,"红包发送成功");
                    hideView();
                }else{
                    // Falls back to a generic failure text when the result is null or carries no
                    // message.
                    String msg = resultInfoContent == null || StringUtil.isNull(resultInfoContent.msg) ? "红包发送失败,请重试" : resultInfoContent.msg;
                    UIUtils.INSTANCE.showShortMessage(mAvLiveActivity,msg);
                }
            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * Worked case: balance 1500 with joinThreshold 1000 gives 500 usable, shown with no decimals;
     * a usable value of zero or below is shown as 0.
     */
    public void showView(LiveHb liveHb, Anchor anchor, ViewGroup parentView) {
        mLiveHb = liveHb;
        mReceiveAnchor = anchor;
        mUseAbleHjCount = mLiveHb.mineHuojingCount - mLiveHb.joinThreshold;
        mMaxRate = mUseAbleHjCount * mLiveHb.fee;
        if (mMaxRate < mLiveHb.minFee) {
            mMaxRate = mLiveHb.minFee;
        }
        if(mUseAbleHjCount <= 0){
            mMineHuojingTv.setText("可用火晶：0");
        }else {
            mMineHuojingTv.setText(String.format("可用火晶：%1$.0f",mUseAbleHjCount));
        }
        mServiceChargeTv.setText(String.format(mAvLiveActivity.getString(R.string.s_live_hb_fee), 0.0f));
        // Clearing the field runs the watcher's empty branch, which zeroes the displays and
        // disables send.
        mHuojingCountEt.setText("");
        mSureBtn.setEnabled(true);

        // addView fails if this view still has a parent, so hideView has to detach it before
        // showView is called again.
        parentView.addView(this);
    }

}
