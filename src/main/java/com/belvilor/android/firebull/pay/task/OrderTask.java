/*
 * Creates a payment order on the server and hands a successful Order to a listener. createOrder
 * shows a progress dialog, then starts a Volley POST through GsonRequestWrapper that parses the
 * response as an Order. The URL and post parameters come from the pay type and deal id. Every
 * response path dismisses the dialog first. Retries are off and the timeout is 20 seconds.
 * Failures reach the user only as toasts, plus a logout on a 403 auth failure.
 */
package com.belvilor.android.firebull.pay.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.pay.content.Order;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class OrderTask {

    /**
     * Called only with a non-null Order whose success flag is true.
     */
    public interface OnCreateOrderListener{
        void createOrderSuc(Order order);
    }

    /**
     * Every pay type, Alipay or not, resolves to the ORDER_FIRE_TICKET endpoint.
     */
    private String getCreateOrderUrl(String payType){
        if (PayTask.TYPE_ALIPAY.equals(payType)){
            return WaquAPI.getInstance().ORDER_FIRE_TICKET;
        }
        return WaquAPI.getInstance().ORDER_FIRE_TICKET;
    }

    public void createOrder(final Activity context, final String payType, final String dealId, OnCreateOrderListener listener) {
        // Returns silently, with no dialog, toast or callback, when the activity is finishing or
        // StringUtil reports the deal id as null.
        if(context.isFinishing() || StringUtil.isNull(dealId)){
            return;
        }
        // The dialog is shown before the request starts, so each response callback below must
        // dismiss it.
        final ProgressDialog dialog = MProgressDialog.dialog(context, context.getString(R.string.s_order_creating));
        new GsonRequestWrapper<Order>() {
            // Starts from the shared post parameters for the target URL, then adds the deal id as
            // productId, the pay type as channel and the address from CommonUtil.getIpAddress as
            // clientV4IP.
            private ArrayMap<String, String> getCreateOrderParams(String channel,String productId) {
                ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
                postParams.put("productId", productId);
                postParams.put("channel", channel);
                postParams.put("clientV4IP", CommonUtil.getIpAddress());
                return postParams;
            }
            @Override
            public String generalUrl() {
                return getCreateOrderUrl(payType);
            }
            @Override
            public ArrayMap<String, String> getPostParams() {
                return getCreateOrderParams(payType, dealId);
            }
            // On an auth failure it shows the expired-credential toast and dismisses the dialog.
            // Only errorCode 403 also logs the user out; other codes leave the session in place.
            @Override
            public void onAuthFailure(int errorCode) {
                CommonUtil.showToast(context.getString(R.string.s_proof_expired));
                dismissDialog();
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
            }

            // A network or server error ends in the generic failure toast, and the listener is not
            // called.
            @Override
            public void onError(int errorCode, VolleyError error) {
                CommonUtil.showToast(context.getString(R.string.s_order_creat_fail));
                dismissDialog();
            }
            // A null Order, or one with success false, ends in a toast that shows the server's msg
            // when present and the generic failure string otherwise. Only success true reaches the
            // listener, and a null listener is skipped.
            @Override
            public void onSuccess(Order order) {
                dismissDialog();
                if (order != null) {
                    if (order.success) {
                        if(listener != null) {
                            listener.createOrderSuc(order);
                        }
                    } else {
                        if (StringUtil.isNotNull(order.msg)) {
                            CommonUtil.showToast(context, order.msg, 0);
                        }else {
                            CommonUtil.showToast(context, context.getString(R.string.s_order_creat_fail), 0);
                        }
                    }
                }else{
                    CommonUtil.showToast(context, context.getString(R.string.s_order_creat_fail), 0);
                }
            }

            // The isFinishing check avoids dismissing a dialog whose window belongs to an activity
            // that is already being torn down.
            private void dismissDialog(){
                if (dialog != null && !context.isFinishing()) {
                    dialog.dismiss();
                }
            }
            // With retries off, a timed-out order POST is not sent again, so one tap creates at
            // most one request.
            @Override
            public boolean needRetry() {
                return false;
            }

            // 20000 ms, that is 20 seconds, before the order request times out.
            @Override
            public int getTimeOutMs() {
                return 20000;
            }
        }.start(Request.Method.POST, Order.class);
    }

}
