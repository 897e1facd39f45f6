/*
 * Runs a payment through PayTask.startPay with TYPE_ALIPAY, and a sign-in through AliAuth, each on
 * a Robolectric activity. pay registers a local receiver for the four action_alipay_ actions,
 * starts the payment with the ORDER string and waits for a broadcast. It then returns that
 * broadcast's action after checking that exactly one came. The sign-in test has a LocalBackend
 * answer getAlipayAuthUrl with an auth string, then checks the AuthUserInfo given to the listener
 * against a fresh AuthTask.authV2 result for the same string.
 */
package com.belvilor.android.firebull.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.AuthTask;
import com.belvilor.android.firebull.LocalBackend;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.account.auth.OnAuthListener;
import com.belvilor.android.firebull.account.auth.thirdparty.AliAuth;
import com.belvilor.android.firebull.pay.content.Order;
import com.belvilor.android.firebull.pay.task.PayTask;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Alipay answers read through AliPayResult and AliAuthResult: a payment ends in the broadcast its
 * status means, and a granted sign-in gives the open id and auth code of the SDK's result.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayResultTest {
    /**
     * Order text handed to each payment as alipayOrderInfo; both payments in the test reuse it.
     */
    private static final String ORDER = "app_id=2021000&method=alipay.trade.app.pay&biz_content="
            + "%7B%22out_trade_no%22%3A%22T1%22%2C%22total_amount%22%3A%226.00%22%7D&sign=x";

    private static String pay(Activity activity) throws InterruptedException {
        List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // Listening for all four outcomes makes a wrong result show up as its own action instead
        // of as a timeout.
        for (String action : new String[]{"success", "waiting", "cancel", "fail"}) {
            filter.addAction("action_alipay_" + action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { actions.add(intent.getAction()); }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        Order order = new Order();
        order.alipayOrderInfo = ORDER;
        new PayTask().startPay(activity, PayTask.TYPE_ALIPAY, order);
        LocalBackend.await(() -> !actions.isEmpty());
        // Unregistering before returning keeps this receiver from catching the broadcast of the
        // next pay call.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        // One payment must end in exactly one outcome broadcast.
        assertEquals(1, actions.size());
        return actions.get(0);
    }

    @Test
    public void unpaidPaymentIsCancelledAndPaidOneSucceeds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("action_alipay_cancel", pay(activity));
        // With setPaid(true) the same order ends in success; finally sets it back to false so
        // later payments start unpaid again.
        com.alipay.sdk.app.PayTask.setPaid(true);
        try {
            assertEquals("action_alipay_success", pay(activity));
        } finally {
            com.alipay.sdk.app.PayTask.setPaid(false);
        }
    }

    @Test
    public void grantedSignInGivesOpenIdAndAuthCode() throws Exception {
        String authInfo = "app_id=2021000&target_id=t9&scope=auth_user";
        try (LocalBackend backend = new LocalBackend()) {
            // The auth string sits in the alipayAuthUrl field of the answer.
            backend.answers.put("/api/v1/pocket/getAlipayAuthUrl.json",
                    "{\"success\":true,\"alipayAuthUrl\":\"" + authInfo + "\"}");
            UserInfo me = new UserInfo();
            me.uid = "42";
            Session.getInstance().login(me);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            List<Object> outcome = new ArrayList<>();
            // authFail adds an Integer, so a failure makes the cast to AuthUserInfo below throw
            // instead of passing.
            new AliAuth().auth(activity, new OnAuthListener() {
                @Override public void authSuccess(AuthUserInfo info) { outcome.add(info); }
                @Override public void authFail(int code) { outcome.add(code); }
            });
            LocalBackend.await(() -> !outcome.isEmpty());

            // Calling authV2 again with the same string gives the result that the listener's data
            // is compared with, so this step expects the same open id on each call.
            String result = new AuthTask(activity).authV2(authInfo, true).get("result");
            // Takes the value after alipay_open_id= in the result text, up to the next &.
            String openId = result.replaceAll(".*alipay_open_id=([^&]*).*", "$1");
            AuthUserInfo info = (AuthUserInfo) outcome.get(0);
            assertEquals(openId, info.snsId);
            // The token must be 32 lower-case hex digits and differ from the open id, which shows
            // that it holds the auth code rather than the open id.
            assertTrue(info.token, info.token.matches("[0-9a-f]{32}") && !info.token.equals(openId));
        }
    }
}
