/*
 * Runs ticket recharge: PayView reports the chosen pay type and deal, an order is created, and
 * payment is then started for it. Payment outcomes arrive either as local broadcasts to two
 * receivers or through onActivityResult with request code 153. Success paths show a progress
 * dialog and, after a short delay, run CheckOrderTask, which posts the order ids and pay type to
 * the server. A confirmed payment updates the session's ticket count and level, posts an app
 * event, returns RESULT_OK and finishes; otherwise a delay notice is shown and the screen stays
 * open. mOrder and mPayType are set in startPay and read by CheckOrderTask, so a check needs an
 * earlier order.
 */
package com.belvilor.android.firebull.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.model.ProductDeal;
import com.belvilor.android.firebull.pay.content.Order;
import com.belvilor.android.firebull.pay.content.PayResultContent;
import com.belvilor.android.firebull.pay.task.OrderTask;
import com.belvilor.android.firebull.pay.task.PayTask;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.extendview.PayView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;

import org.jetbrains.annotations.Nullable;

public class PayActivity extends BaseTitleBarActivity implements View.OnClickListener,PayView.OnStartPayListener{
    public PayView mPayView;
    public TextView mTicketCountTv;

    /**
     * Defaults to "alipay" until startPay replaces it; it is sent as the type field of the result
     * check.
     */
    public String mPayType = "alipay";
    /**
     * Assigned only in the createOrder callback, and CheckOrderTask reads its orderId and
     * requestId without a null check.
     */
    public Order mOrder;

    /**
     * One reference shared by all check paths; each new dialog replaces it, and the CheckOrderTask
     * callbacks dismiss whichever dialog was set last.
     */
    public ProgressDialog progressDialog;

    public WxPayReceiver mWxPayReceiver;
    public AliPayReceiver mAliPayReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_pay);
        initView();
        updateTicketCount();
        registerReceiver();
    }

    private void initView() {
        initTitleBar(3)
                .setTitle(getString(R.string.s_fire_ticket_recharge))
                .setActionText(getString(R.string.s_recharge_detail));
        mPayView = (PayView) findViewById(R.id.v_pay);
        mTicketCountTv = (TextView) findViewById(R.id.tv_ticket_count);
        mPayView.setOnStartPayListener(this);
        initTitleBar().mTextAction.setOnClickListener(this);
    }

    public static void invoke(Context context){
        context.startActivity(new Intent(context, PayActivity.class));
    }

    @Override
    public void startPay(String type, ProductDeal deal) {
        this.mPayType = type;
        // Payment starts only inside the callback, after the order exists, so mOrder is already
        // set before PayTask runs and before any result can trigger a check.
        new OrderTask().createOrder(this, type, deal.id, order -> {
            this.mOrder = order;
            new PayTask().startPay(mContext, type, order);
        });
    }

    public void updateTicketCount() {
        if (Session.getInstance().getCurUserInfo() != null) {
            mTicketCountTv.setText(String.valueOf(Session.getInstance().getCurUserInfo().ticketCount));
        }
    }

    @Override
    public String getRefer() {
        return "recharge";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 153 with RESULT_OK triggers a check, and never while the activity is
        // finishing.
        if (requestCode == 153 && resultCode == RESULT_OK && !isFinishing()) {
            progressDialog = MProgressDialog.dialog(this.mContext, this.getString(R.string.s_query_pay_result));
            // The check waits 1500 ms; posting through mPayView runs it on the UI thread.
            mPayView.postDelayed(() -> new CheckOrderTask().start(PayResultContent.class),1500);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == initTitleBar().mTextAction){
            ConsumeDetailActivity.invoke(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover an activity destroyed before registerReceiver assigned the
        // receivers.
        unRegisterReceiver();
    }

    private void registerReceiver() {
        mWxPayReceiver = new WxPayReceiver();

        IntentFilter wxFilter = new IntentFilter();
        wxFilter.addAction("action_wx_pay_success");
        wxFilter.addAction("action_wx_pay_fail");
        wxFilter.addAction("action_wx_pay_cancel");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process, and each
        // receiver listens only to the actions in its own filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWxPayReceiver, wxFilter);

        mAliPayReceiver = new AliPayReceiver();

        IntentFilter aliFilter = new IntentFilter();
        aliFilter.addAction("action_alipay_success");
        aliFilter.addAction("action_alipay_fail");
        aliFilter.addAction("action_alipay_cancel");
        aliFilter.addAction("action_alipay_waiting");
        LocalBroadcastManager.getInstance(this).registerReceiver(mAliPayReceiver, aliFilter);
    }

    private void unRegisterReceiver() {
        if (mWxPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mWxPayReceiver);
        }

        if (mAliPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAliPayReceiver);
        }
    }

    private class WxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose target package is not this app's are ignored, so a sender must set
            // the package on the intent.
            if (!mContext.getPackageName().equals(intent.getPackage())) {
                return;
            }
            if ("action_wx_pay_success".equals(intent.getAction())) {
                if(!isFinishing()) {
                    // When finishing, the dialog is skipped but the check is still scheduled, 1000
                    // ms later.
                    progressDialog = MProgressDialog.dialog(mContext,getString(R.string.s_query_pay_result));
                }
                mPayView.postDelayed(() -> new CheckOrderTask().start(PayResultContent.class),1000);
            } else if ("action_wx_pay_cancel".equals(intent.getAction())) {
                CommonUtil.showToast(mContext, "您取消支付了!", 0);
            } else if ("action_wx_pay_fail".equals(intent.getAction())) {
                CommonUtil.showToast(mContext, "支付失败!", 0);
            } else {
                CommonUtil.showToast(mContext, "支付失败，请检查你的网络设置!", 0);
            }
        }
    }

    private class AliPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mContext.getPackageName().equals(intent.getPackage())) {
                return;
            }
            if ("action_alipay_success".equals(intent.getAction())) {
                if(!isFinishing()) {
                    progressDialog = MProgressDialog.dialog(mContext, getString(R.string.s_query_pay_result));
                }
                mPayView.postDelayed(() -> new CheckOrderTask().start(PayResultContent.class),1000);
            } else if ("action_alipay_cancel".equals(intent.getAction())) {
                CommonUtil.showToast(getString(R.string.s_pay_cancel));
            } else if ("action_alipay_fail".equals(intent.getAction())) {
                CommonUtil.showToast(getString(R.string.s_pay_fail));
            } else if ("action_alipay_waiting".equals(intent.getAction())) {
                // 等待确认时立即查询支付结果
                CommonUtil.showToast(getString(R.string.s_check_pay_result));
                // Unlike the success path, no progress dialog is shown and there is no delay.
                new CheckOrderTask().start(PayResultContent.class);
            } else {
                CommonUtil.showToast(getString(R.string.s_pay_net_error));
            }
        }
    }

    private class CheckOrderTask extends GsonRequestWrapper<PayResultContent> {

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().CHECK_PAY_RESULT;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Base parameters come from PostParams for this URL, then the order and pay type are
            // added.
            ArrayMap<String, String> param = PostParams.getPostParams(generalUrl());
            param.put("orderId", mOrder.orderId);
            param.put("requestId", mOrder.requestId);
            param.put("type", mPayType);
            return param;
        }

        @Override
        public void start(Class<PayResultContent> clazz) {
            super.start(1, clazz);
        }

        @Override
        public void onSuccess(PayResultContent content) {
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
            // A null result or paySuccess false counts as not yet confirmed: a delay notice is
            // shown and the screen stays open.
            if (content == null || !content.paySuccess) {
                CommonUtil.showToast(getString(R.string.s_pay_delay_tip));
            } else {
                if (Session.getInstance().getCurUserInfo() != null) {
                    Session.getInstance().getCurUserInfo().ticketCount = (long) content.ticketNum;
                }
                // The session is updated before updateTicketCount, so the label shows the new
                // ticket count.
                Session.getInstance().updateUserLevel(content.level);
                updateTicketCount();
                CommonUtil.showToast(getString(R.string.s_pay_success));

                EventHandler.Event message = new EventHandler.Event();
                message.setWhat(1011);
                EventHandler.INSTANCE.postEvent(message);
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
            CommonUtil.showToast(getString(R.string.s_pay_delay_tip));
        }

        @Override
        public void onAuthFailure(int errorCode) {
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
            CommonUtil.showToast(getString(R.string.s_pay_delay_tip));
            // Code 403 also logs out, after the dialog is dismissed and the notice is shown.
            if(errorCode == 403){
                BullApplication.getInstance().logout(getRefer());
            }
        }

        @Override
        public int getTimeOutMs() {
            // 20 seconds (20 * 1000 ms).
            return 20*1000;
        }
    }
}
