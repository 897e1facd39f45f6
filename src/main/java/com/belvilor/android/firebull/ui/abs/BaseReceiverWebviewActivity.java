package com.belvilor.android.firebull.ui.abs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.pay.content.PayResultContent;
import com.belvilor.android.firebull.pay.task.PayTask;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * A web screen that also listens for the payment results of the orders its page starts (the
 * bridge's webBuy): the WeChat and Alipay results arrive as local broadcasts, the order is then
 * checked with the server and the page is asked to refresh.
 */
public abstract class BaseReceiverWebviewActivity extends BaseWebviewActivity {

    private PayResultReceiver mPayReceiver;
    private ProgressDialog mCheckDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wx_pay_success");
        filter.addAction("action_wx_pay_fail");
        filter.addAction("action_wx_pay_cancel");
        filter.addAction("action_alipay_success");
        filter.addAction("action_alipay_fail");
        filter.addAction("action_alipay_cancel");
        filter.addAction("action_alipay_waiting");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPayReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (mPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPayReceiver);
            mPayReceiver = null;
        }
        MProgressDialog.dismiss(mCheckDialog);
        mCheckDialog = null;
        super.onDestroy();
    }

    private void checkOrder(final String payType, boolean showProgress) {
        if (mOrder == null) {
            return;
        }
        if (showProgress && !isFinishing()) {
            MProgressDialog.dismiss(mCheckDialog);
            mCheckDialog = MProgressDialog.dialog(this, getString(R.string.s_query_pay_result));
        }
        if (mWebView == null) {
            new CheckOrderTask(payType).start(1, PayResultContent.class);
            return;
        }
        // The payment service needs a moment before the order shows as paid.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                new CheckOrderTask(payType).start(1, PayResultContent.class);
            }
        }, 1000);
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || isFinishing()) {
                return;
            }
            switch (action) {
                case "action_wx_pay_success":
                    checkOrder(PayTask.TYPE_WXPAY, true);
                    break;
                case "action_alipay_success":
                    checkOrder(PayTask.TYPE_ALIPAY, true);
                    break;
                case "action_alipay_waiting":
                    CommonUtil.showToast(getString(R.string.s_check_pay_result));
                    checkOrder(PayTask.TYPE_ALIPAY, false);
                    break;
                case "action_wx_pay_cancel":
                case "action_alipay_cancel":
                    CommonUtil.showToast(getString(R.string.s_pay_cancel));
                    break;
                default:
                    CommonUtil.showToast(getString(R.string.s_pay_fail));
                    break;
            }
        }
    }

    /**
     * Asks the server whether the order was paid; either way the page is told to refresh, since
     * it shows what was bought.
     */
    private class CheckOrderTask extends GsonRequestWrapper<PayResultContent> {
        private final String mPayType;

        private CheckOrderTask(String payType) {
            mPayType = payType;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().CHECK_PAY_RESULT;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("orderId", mOrder.orderId);
            params.put("requestId", mOrder.requestId);
            params.put("type", mPayType);
            return params;
        }

        @Override
        public int getTimeOutMs() {
            return 20 * 1000;
        }

        @Override
        public void onSuccess(PayResultContent result) {
            finishCheck();
            if (result != null && result.paySuccess) {
                CommonUtil.showToast(getString(R.string.s_pay_success));
            } else {
                CommonUtil.showToast(getString(R.string.s_pay_delay_tip));
            }
            if (mWebView != null) {
                mWebView.nativeCallBackJs("refresh");
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            finishCheck();
            CommonUtil.showToast(getString(R.string.s_pay_delay_tip));
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getRefer());
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            finishCheck();
            CommonUtil.showToast(getString(R.string.s_pay_delay_tip));
        }

        private void finishCheck() {
            MProgressDialog.dismiss(mCheckDialog);
            mCheckDialog = null;
        }
    }
}
