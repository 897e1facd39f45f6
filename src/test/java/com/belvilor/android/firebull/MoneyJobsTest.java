/*
 * Drives the money features end to end. Each test signs a seeded user in from the launcher, walks
 * the wallet screens by clicking their views and opening every started intent through AppHost, and
 * compares what the screens show with the balances the backend reports through direct GET and POST
 * calls. Under Robolectric a screen started for a result does not report back by itself, so the
 * tests pass results back with receiveResult, from the innermost screen outward. Taps, toasts and
 * list loads finish asynchronously, so each check after an action first waits with host.waitFor
 * for a visible condition.
 */
package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.dialog.CashResultDialog;
import com.belvilor.android.firebull.ui.CashWalletActivity;
import com.belvilor.android.firebull.ui.CashWithDrawActivity;
import com.belvilor.android.firebull.ui.ExchangeTicketActivity;
import com.belvilor.android.firebull.ui.LockCheckingActivity;
import com.belvilor.android.firebull.ui.LockPwdIdentifyActivity;
import com.belvilor.android.firebull.ui.LockSettingActivity;
import com.belvilor.android.firebull.ui.ConsumeDetailActivity;
import com.belvilor.android.firebull.ui.FbWalletActivity;
import com.belvilor.android.firebull.ui.IncomeTicketWalletActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.UserWalletActivity;
import com.belvilor.android.firebull.ui.UserWithDrawActivity;
import com.belvilor.android.firebull.ui.extendview.OreExchangeView;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.firebull.ui.fragments.UserBullCoinFragment;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.session.Session;
import com.github.ihsg.patternlocker.PatternLockerView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The money jobs (wallets, recharge, withdraw, exchange, pattern lock) from the launcher, through
 * the screens the app starts, against the backend stand-in's MoneyArea. The seed's user Xiaoyu
 * (13800000001) has cash 86.5, 240 income tickets, 300 fire tickets and 128.5 crystals (her diamonds).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * The seeded user most tests sign in as, whose balances are listed in the class comment.
     */
    static final String XIAOYU = "13800000001";

    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        // Resets the payment SDK's paid flag, which one test turns on, so the next test starts
        // with payments answering unpaid.
        com.alipay.sdk.app.PayTask.setPaid(false);
        host.stop();
    }

    @Test
    public void walletsShowTheBalancesAndRecordsOfTheBackend() throws Exception {
        UserWalletActivity wallet = openWallet();
        // Tab 0 is the income tab. Its list is read through the cards helper, which returns an
        // empty list until the fragment has a view, so waiting on the list's size is safe right
        // away.
        Fragment income = wallet.mPagerAdapter.getItem(0);
        // The first page of income records holds 10 records.
        host.waitFor(() -> cards(income).size() == 10);
        // the list takes the page below the balances: its first record is a row the user sees and taps
        host.waitFor(() -> list(income).getChildCount() > 0);
        AppHost.assertOnScreen(list(income).getChildAt(0));
        assertEquals("86.5", wallet.mBalanceTv.getText().toString());
        assertEquals("火票 300", wallet.mTicketCountTv.getText().toString());
        // load more: the other 8 income records of every balance
        list(income).mMoreListener.onMore();
        host.waitFor(() -> cards(income).size() == 18);
        for (CardContent.Card card : cards(income)) {
            assertTrue(card.transaction.amount > 0);
        }
        // Switching to the expense tab loads page 1 of the pager.
        wallet.mTabViews[1].performClick();
        Fragment expense = wallet.mPagerAdapter.getItem(1);
        host.waitFor(() -> cards(expense).size() == 6);
        for (CardContent.Card card : cards(expense)) {
            // Every expense card has the ct value "expand" and a negative amount.
            assertEquals("expand", card.ct);
            assertTrue(card.transaction.amount < 0);
        }
        // each spending shows as one, its row as the list binds it (the card shows a crystal record only as a gain, "+")
        android.support.v7.widget.RecyclerView.Adapter rows = list(expense).getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder row = rows.createViewHolder(list(expense), rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            String amount = ((TextView) row.itemView.findViewById(R.id.tv_balance_count)).getText().toString();
            // The failure message shows the row's amount text.
            assertTrue(amount, !amount.startsWith("+"));
        }

        wallet.mCashWalletTv.performClick();
        // Each wallet button starts a screen, which is opened here from its intent.
        CashWalletActivity cash = (CashWalletActivity) host.open(host.nextScreen());
        host.waitFor(() -> cards(cash.mPagerAdapter.getItem(0)).size() == 12);
        assertEquals("86.5", cash.mBalanceTv.getText().toString());

        wallet.mIncomeTicketTv.performClick();
        IncomeTicketWalletActivity fti = (IncomeTicketWalletActivity) host.open(host.nextScreen());
        // The income-ticket wallet shows 240 and two records, the first of type FTI.
        host.waitFor(() -> cards(fti.mPagerAdapter.getItem(0)).size() == 2);
        assertEquals("240", fti.mBalanceTv.getText().toString());
        assertEquals("FTI", cards(fti.mPagerAdapter.getItem(0)).get(0).transaction.type);

        wallet.mFbWalletTv.performClick();
        FbWalletActivity fb = (FbWalletActivity) host.open(host.nextScreen());
        // The crystal wallet is checked by the text it shows, 128.5; its list counts items through
        // mAdapter.getCount instead of through the cards helper.
        host.waitFor(() -> "128.5".equals(fb.mDiamondCountTv.getText().toString()));
        host.waitFor(() -> list(fb.mPagerAdapter.getItem(0)).mAdapter.getCount() == 2);

        wallet.mDetailTv.performClick();
        ConsumeDetailActivity detail = (ConsumeDetailActivity) host.open(host.nextScreen());
        host.waitFor(() -> cards(detail.mPagerAdapter.getItem(0)).size() == 2);
        // The first consume record is a recharge; its remark starts with the recharge word the
        // code checks for.
        assertTrue(cards(detail.mPagerAdapter.getItem(0)).get(0).transaction.remark.startsWith("充值"));

        // Dabai's wallet reads his cash, 1234.5, which his income records add up to.
        BullApplication.getInstance().logout("");
        UserWalletActivity dabai = openWallet("13800000004");
        Fragment his = dabai.mPagerAdapter.getItem(0);
        // Either records or the empty tip count as a loaded list; the test only needs the load to
        // finish before it reads the balance.
        host.waitFor(() -> !cards(his).isEmpty() || his.getView() != null && dabai.getString(R.string.wallet_no_income_data)
                .equals(((TextView) his.getView().findViewById(R.id.tv_empty_tip)).getText().toString()));
        assertEquals("1234.5", dabai.mBalanceTv.getText().toString());
    }

    @Test
    public void aNewUsersWalletShowsTheEmptyTip() throws Exception {
        UserWalletActivity wallet = openWallet("13900000021");
        Fragment income = wallet.mPagerAdapter.getItem(0);
        // Waits until the income list has been requested at least once.
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/pocket/income.json"));
        // Then gives the answer time to bind, so an empty list means there really is no data and
        // not just that nothing has loaded yet.
        host.idle(200);
        assertTrue(cards(income).isEmpty());
        android.widget.TextView tip = income.getView().findViewById(R.id.tv_empty_tip);
        assertEquals(wallet.getString(R.string.wallet_no_income_data), tip.getText().toString());

        // He buys 630 tickets (300 twice, the first with its 30) and spends 610 from his phone's other screens: a gift
        // in a room, the Rocket to a video, the VIP fee. His expense tab and the consume tab list them, newest first,
        // with their words and amounts; 20 are left.
        String token = Session.getInstance().getCurUserInfo().token;
        // Two paid ft300 recharges: the first brings 300 plus the 30 bonus, the second 300 only,
        // for 630 in all.
        for (int i = 0; i < 2; i++) {
            host.rechargePaid("ft300", token);
        }
        // g2 costs 10, g3 costs 500 and the VIP fee is 100: 610 spent, which leaves the 20 checked
        // at the end.
        host.call("api/v1/live/gift/giveTicketNew.json?giftId=g2&num=1&consumeType=ticket&lsid=l2001", token);
        host.call("api/v1/fireTicket/giveFireTicketNew.json?videoId=v1002&giftId=g3", token);
        // The application JSON is URL-encoded because it travels as a query value.
        host.call("api/v1/user/applyVip.json?application=" + android.net.Uri.encode("{\"type\":1,\"nickName\":\"Newbie\",\"phone\":\"13900000021\"}"), token);
        // Listed newest first: the VIP fee, then the Rocket, then the first gift.
        List<String> spent = java.util.Arrays.asList("申请认证 -100", "送礼物 Rocket -500", "送礼物 Bull horn -10");
        wallet.mTabViews[1].performClick();
        Fragment expense = wallet.mPagerAdapter.getItem(1);
        host.waitFor(() -> cards(expense).size() == 3);
        assertEquals(spent, rows(list(expense)));
        wallet.mDetailTv.performClick();
        ConsumeDetailActivity detail = (ConsumeDetailActivity) host.open(host.nextScreen());
        // Tab 1 of the consume screen holds the spending, which must match the wallet's expense
        // rows word for word.
        detail.mTabViews[1].performClick();
        host.waitFor(() -> cards(detail.mPagerAdapter.getItem(1)).size() == 3);
        assertEquals(spent, rows(list(detail.mPagerAdapter.getItem(1))));
        assertEquals(20, host.call("api/v1/user/info.json", token).getJSONObject("user").getLong("ticketCount"));
    }

    @Test
    public void rechargeStaysUnpaidUntilThePaymentIsMade() throws Exception {
        UserWalletActivity wallet = openWallet();
        wallet.mRechargeTv.performClick();
        PayActivity pay = (PayActivity) host.open(host.nextScreen());
        // The payment screen shows three products, and Alipay is the method chosen by default.
        host.waitFor(() -> pay.mPayView.mListView.getChildCount() == 3);
        assertEquals("alipay", pay.mPayView.mPayType);
        // The status bar takes the title bar's colour: dark icons over the wallet's white, light
        // ones over the payment's dark yellow.
        int darkIcons = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // The wallet's status bar carries the light-status-bar flag, which gives dark icons; the
        // payment screen's does not.
        assertEquals(darkIcons, wallet.getWindow().getDecorView().getSystemUiVisibility() & darkIcons);
        assertEquals(0, pay.getWindow().getDecorView().getSystemUiVisibility() & darkIcons);
        // Each pay method's word (with its icon) is in its row, the tap target; the chosen row's colour
        // is not its white word's. The products stand apart.
        assertSame(pay.mPayView.mAliPayRl, pay.mPayView.mAliPayTv.getParent());
        assertSame(pay.mPayView.mWxPayRl, pay.mPayView.mWxPayTv.getParent());
        assertSame(pay.mPayView.mCardPayRl, pay.mPayView.mCardPayTv.getParent());
        assertNotNull(pay.mPayView.mAliPayRl.getBackground());
        // Reads the colour of the chosen row's background in its current state; it must differ
        // from the label's text colour so the label stays readable.
        int chosen = ((GradientDrawable) pay.mPayView.mAliPayRl.getBackground().getCurrent()).getColor().getDefaultColor();
        assertNotEquals(pay.mPayView.mAliPayTv.getCurrentTextColor(), chosen);
        // Waits for layout to finish, because the position checks below read the rows' bounds.
        host.waitFor(() -> !pay.mPayView.mListView.isLayoutRequested());
        // Xiaoyu has recharged 300 tickets before: no first-recharge bonus is marked on them
        assertEquals("300火票", ((TextView) pay.mPayView.mListView.getChildAt(1).findViewById(R.id.tv_product_count)).getText().toString());
        assertEquals("", ((TextView) pay.mPayView.mListView.getChildAt(1).findViewById(R.id.tv_first_weal)).getText().toString());
        for (int i = 0; i < 2; i++) {
            // Each product's right edge lies left of the next one's left edge, so the products
            // leave a gap between them.
            assertTrue(pay.mPayView.mListView.getChildAt(i).getRight() < pay.mPayView.mListView.getChildAt(i + 1).getLeft());
        }

        // Alipay and WeChat Pay answer unpaid; the order stays unpaid and the tickets as they were
        pay.mPayView.mListView.getChildAt(0).performClick();
        host.waitFor(() -> pay.getString(R.string.s_pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // The order id is kept so that a new order can be recognised later.
        String alipayOrder = pay.mOrder.orderId;
        pay.mPayView.mWxPayRl.performClick();
        host.waitFor(() -> pay.mPayView.mListView.getChildCount() == 3);
        pay.mPayView.mListView.getChildAt(0).performClick();
        // A new order id shows that the WeChat tap created its own order.
        host.waitFor(() -> !alipayOrder.equals(pay.mOrder.orderId));
        Intent wx = host.nextScreen();
        assertEquals("com.belvilor.android.firebull.wxapi.WXEntryActivity", wx.getComponent().getClassName());
        // Opening the WeChat entry screen delivers WeChat's answer, which is a cancel.
        host.open(wx);
        host.waitFor(() -> "您取消支付了!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject status = post("api/v1/firePay/orderPaymentStatus.json",
                "orderId=" + pay.mOrder.orderId + "&requestId=" + pay.mOrder.requestId + "&type=wechat");
        assertFalse(status.getBoolean("paySuccess"));
        // The order is still unpaid and the balance is still the seed's 300.
        assertEquals(300, status.getLong("ticketNum"));

        // Alipay, paid by the test: the provider's notice reaches the backend, the tickets arrive
        com.alipay.sdk.app.PayTask.setPaid(true);
        pay.mPayView.mAliPayRl.performClick();
        host.waitFor(() -> pay.mPayView.mListView.getChildCount() == 3);
        String unpaid = pay.mOrder.orderId;
        pay.mPayView.mListView.getChildAt(0).performClick();
        host.waitFor(() -> !unpaid.equals(pay.mOrder.orderId));
        // The notice for this order credits 60 tickets, 300 to 360, and the screen then closes
        // with the success toast.
        host.get("stub/payNotify?orderId=" + pay.mOrder.orderId);
        host.waitFor(pay::isFinishing);
        assertEquals(360, Session.getInstance().getCurUserInfo().ticketCount);
        assertEquals(pay.getString(R.string.s_pay_success), ShadowToast.getTextOfLatestToast());

        // 980 tickets, the notice only after the app's check: the tickets come with the notice
        wallet.mRechargeTv.performClick();
        PayActivity late = (PayActivity) host.open(host.nextScreen());
        host.waitFor(() -> late.mPayView.mListView.getChildCount() == 3);
        // Product 2, the 980 tickets. Without a notice the app's check finds the order unpaid and
        // shows the delay tip.
        late.mPayView.mListView.getChildAt(2).performClick();
        host.waitFor(() -> late.getString(R.string.s_pay_delay_tip).equals(ShadowToast.getTextOfLatestToast()));
        host.get("stub/payNotify?orderId=" + late.mOrder.orderId);
        // The late notice still credits the tickets: 360 + 980 = 1340.
        assertEquals(1340, new JSONObject(get("api/v1/user/info.json")).getJSONObject("user").getLong("ticketCount"));
        JSONObject paid = post("api/v1/firePay/orderPaymentStatus.json",
                "orderId=" + late.mOrder.orderId + "&requestId=" + late.mOrder.requestId + "&type=alipay");
        assertTrue(paid.getBoolean("paySuccess"));
        assertEquals(1340, paid.getLong("ticketNum"));

        // A bank card, the backend's bankType: the order's cashier page opens in the browser, and the
        // 60 tickets come with the provider's notice.
        wallet.mRechargeTv.performClick();
        PayActivity card = (PayActivity) host.open(host.nextScreen());
        host.waitFor(() -> card.mPayView.mListView.getChildCount() == 3);
        card.mPayView.mCardPayRl.performClick();
        // The bank-card row chooses the yeepay type, and the product list reloads for it.
        assertEquals("yeepay", card.mPayView.mPayType);
        host.waitFor(() -> card.mPayView.mListView.getChildCount() == 3);
        card.mPayView.mListView.getChildAt(0).performClick();
        host.waitFor(() -> card.mOrder != null);
        Intent browser = shadowOf(host.app).getNextStartedActivity();
        // Skips any other screens started, until the browser intent carrying ACTION_VIEW.
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(host.app).getNextStartedActivity();
        }
        assertNotNull(browser);
        // The browser opens the backend's cashier page for this order.
        assertEquals(host.server.getBaseUrl() + "pay/cashier.html?orderId=" + card.mOrder.orderId, browser.getDataString());
        String cashier = host.get("pay/cashier.html?orderId=" + card.mOrder.orderId);
        assertTrue(cashier, cashier.contains(">" + card.mOrder.orderId + "<"));
        // Opening the cashier page credits nothing; only the notice adds the 60 tickets, 1340 to
        // 1400.
        assertEquals(1340, new JSONObject(get("api/v1/user/info.json")).getJSONObject("user").getLong("ticketCount"));
        host.get("stub/payNotify?orderId=" + card.mOrder.orderId);
        assertEquals(1400, new JSONObject(get("api/v1/user/info.json")).getJSONObject("user").getLong("ticketCount"));
    }

    @Test
    public void withdrawBindsWechatSetsTheLockAndTakesTheAmount() throws Exception {
        UserWalletActivity wallet = openWallet();
        wallet.mCashWalletTv.performClick();
        CashWalletActivity cash = (CashWalletActivity) host.open(host.nextScreen());
        cash.mWithdrawTv.performClick();
        Intent withdrawIntent = host.nextScreen();
        CashWithDrawActivity withdraw = (CashWithDrawActivity) host.open(withdrawIntent);
        host.waitFor(() -> withdraw.mWithDrawInfo != null);
        withdraw.mWxPayTv.performClick();
        assertEquals("wechat", withdraw.mPayType);

        // over the balance: the amount is cut to the balance; under the minimum: refused
        withdraw.mCashCountEdt.setText("500");
        assertEquals("86.5", withdraw.mCashCountEdt.getText().toString());
        withdraw.mCashCountEdt.setText("5");
        withdraw.mCashCommitTv.performClick();
        assertEquals(String.format(withdraw.getString(R.string.s_min_cash), "10.0"), ShadowToast.getTextOfLatestToast());
        // An amount under the 10.0 minimum shows the minimum toast and starts no screen.
        assertNull(host.nextScreen());
        // 45 at the rate of 0.006 is a fee of exactly 0.27, not rounded up to 0.28.
        withdraw.mCashCountEdt.setText("45");
        // 45 × 0.006 = 0.27 exactly, and 45 - 0.27 = 44.73 is what the user would receive.
        assertTrue(withdraw.mCashFeeTv.getText().toString().endsWith(": 0.27"));
        assertEquals(44.73, withdraw.mActualCash, 0.0001);

        withdraw.mCashCountEdt.setText("20.2");
        withdraw.mCashCommitTv.performClick();
        // No pattern is set yet, so committing opens the lock-setting screen first.
        Intent lockIntent = host.nextScreen();
        LockSettingActivity lock = (LockSettingActivity) host.open(lockIntent);
        // The first draw sets the pattern and the second confirms it.
        draw(lock.patternLockerView, 0, 1, 2, 5);
        draw(lock.patternLockerView, 0, 1, 2, 5);
        host.waitFor(lock::isFinishing);
        // Passes the lock screen's result back to the withdrawal screen, which then moves on to
        // binding WeChat.
        shadowOf(withdraw).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());

        // WeChat is not bound yet: its sign-in code binds it
        Intent wx = host.nextScreen();
        assertEquals("com.belvilor.android.firebull.wxapi.WXEntryActivity", wx.getComponent().getClassName());
        host.open(wx);
        // the backend asks for no security check (tk_check false): the withdrawal follows the binding
        host.waitFor(() -> withdraw.mWithDrawSuccess);
        CashResultDialog result = (CashResultDialog) ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // The balance drops by the 20.2 entered: 86.5 - 20.2 = 66.3.
        assertEquals(66.3, withdraw.mWithDrawInfo.balance, 0.001);
        assertTrue(withdraw.mWithDrawInfo.bindPay);
        JSONObject info = new JSONObject(get("api/v1/pocket/cashWithdrawInfo.json?cashType=CNY"));
        assertEquals(66.3, info.getDouble("balance"), 0.001);
        // The lock drawn above is now stored as the user's password.
        assertTrue(info.getBoolean("havePasswd"));
        withdraw.finish();
        // Passes the withdrawal result back so that the cash screen reloads its balance.
        shadowOf(cash).receiveResult(withdrawIntent, shadowOf(withdraw).getResultCode(), null);
        host.waitFor(() -> "66.3".equals(cash.mBalanceTv.getText().toString()));
        assertEquals("提现到微信", lastExpense());

        // The address form (UserWithDrawActivity, opened from its intent) sends no pattern and no channel.
        Activity address = host.open(new Intent(host.app, UserWithDrawActivity.class));
        TextView available = address.findViewById(R.id.tv_remain_diamond_count);
        host.waitFor(() -> "Available: 66.3".equals(available.getText().toString()));
        TextView amount = address.findViewById(R.id.et_withdraw_limit);
        amount.setText("27.6");
        ((TextView) address.findViewById(R.id.et_withdraw_address)).setText("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed");
        address.findViewById(R.id.tv_withdraw).performClick();
        // 66.3 - 27.6 = 38.7, with the address in the remark of the expense record.
        host.waitFor(() -> "Available: 38.7".equals(available.getText().toString()));
        assertEquals(address.getString(R.string.wallet_withdraw_success), ShadowToast.getTextOfLatestToast());
        assertEquals("提现到0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed", lastExpense());
        // Another 10.4 leaves 28.3 on screen; an amount above it is cut to it.
        amount.setText("10.4");
        address.findViewById(R.id.tv_withdraw).performClick();
        // 38.7 - 10.4 = 28.3.
        host.waitFor(() -> "Available: 28.3".equals(available.getText().toString()));
        amount.setText("95");
        // An amount over the balance is cut to it and written with five decimals.
        assertEquals("28.30000", amount.getText().toString());

        // Above 1000 (Dabai's 1234.5) the amount is cut to the balance as a plain number, and taken whole.
        // Dabai signs in from the launcher.
        BullApplication.getInstance().logout("");
        host.signInByPhone((LaunchActivity) host.launch(), "13800000004");
        Activity big = host.open(new Intent(host.app, UserWithDrawActivity.class));
        TextView bigAvailable = big.findViewById(R.id.tv_remain_diamond_count);
        host.waitFor(() -> "Available: 1234.5".equals(bigAvailable.getText().toString()));
        TextView bigAmount = big.findViewById(R.id.et_withdraw_limit);
        // Clears the toasts, so the null check below shows that cutting the amount gives no toast.
        ShadowToast.reset();
        bigAmount.setText("1500");
        // 1500 is cut to 1234.5 and written as a plain number with five decimals.
        assertEquals("1234.50000", bigAmount.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        ((TextView) big.findViewById(R.id.et_withdraw_address)).setText("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed");
        big.findViewById(R.id.tv_withdraw).performClick();
        // Withdrawing the whole balance leaves 0.0.
        host.waitFor(() -> "Available: 0.0".equals(bigAvailable.getText().toString()));
        assertEquals(big.getString(R.string.wallet_withdraw_success), ShadowToast.getTextOfLatestToast());
        // A letter in the amount: the toast speaks of the amount.
        bigAmount.setText("1o");
        // A letter in the amount gives the invalid-characters toast.
        assertEquals("The amount contains invalid characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exchangeTakesTheCashAtItsRateBehindThePatternLock() throws Exception {
        CashWalletActivity cash = openCashWallet();
        ExchangeTicketActivity exchange = openExchange(cash);
        assertEquals("86.5", exchange.mTotalCashCountTv.getText().toString());
        // the tip line, which the screen never fills, shows no placeholder
        assertEquals("", exchange.mExchangeTipTv.getText().toString());
        // over the balance: cut to the whole yuan of the balance
        exchange.mCashCountEdt.setText("500");
        // 500 is cut to 86, the whole yuan of the 86.5 balance.
        assertEquals("86", exchange.mCashCountEdt.getText().toString());
        exchange.mCashCountEdt.setText("10");
        // The rate is 10 tickets per yuan, so 10 yuan give 100 tickets.
        assertEquals("100", exchange.mTicketCountTv.getText().toString());
        exchange.mSubmitTv.performClick();
        // No pattern exists yet, so submitting starts the setting screen, and the pattern drawn
        // there is handed back.
        setPattern(exchange, 0, 3, 6, 7);
        host.waitFor(exchange::isFinishing);
        assertEquals(exchange.getString(R.string.s_exchang_success), ShadowToast.getTextOfLatestToast());
        // 86.5 - 10 = 76.5 cash, and 300 + 100 = 400 tickets.
        assertEquals(76.5, new JSONObject(get("api/v1/firePay/exchangeInfo.json?type=CNY")).getDouble("cashAmount"), 0.001);
        assertEquals(400, new JSONObject(get("api/v1/user/info.json")).getJSONObject("user").getLong("ticketCount"));
    }

    @Test
    public void thePatternIsCheckedAndResetWithACodeToThePhone() throws Exception {
        CashWalletActivity cash = openCashWallet();
        ExchangeTicketActivity first = openExchange(cash);
        first.mCashCountEdt.setText("1");
        first.mSubmitTv.performClick();
        // The first exchange sets the pattern 0-3-6-7, so the next one must check it.
        setPattern(first, 0, 3, 6, 7);
        host.waitFor(first::isFinishing);

        // the next exchange checks the pattern: a wrong one is refused and uses up a try
        ExchangeTicketActivity exchange = openExchange(cash);
        exchange.mCashCountEdt.setText("2");
        exchange.mSubmitTv.performClick();
        Intent checkIntent = host.nextScreen();
        LockCheckingActivity check = (LockCheckingActivity) host.open(checkIntent);
        // A different pattern is drawn, so the check fails.
        draw(check.patternLockerView, 0, 1, 2, 4);
        host.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The message counts the tries left: 4 after the first miss.
        assertEquals("密码错误，还剩4次机会", check.mLockMsgTv.getText().toString());
        assertFalse(check.isFinishing());

        // forgotten: a code to the signed-in user's phone, then a new pattern
        check.mReSetPwdTv.performClick();
        Intent identifyIntent = host.nextScreen();
        LockPwdIdentifyActivity identify = (LockPwdIdentifyActivity) host.open(identifyIntent);
        identify.mSubmitTv.performClick();
        // Submitting with no code is refused with the code toast.
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        identify.mGetCodeTv.performClick();
        // Waits on the count of code requests instead of a toast, so the code has been sent before
        // it is read.
        host.waitFor(() -> requests("/api/v1/user/getCheckCode.json") == 2);
        // Reads the last code sent to this phone; its scene must be passwd.
        JSONObject sms = new JSONObject(host.get("stub/sms?phone=" + XIAOYU));
        assertEquals("passwd", sms.getString("scene"));
        identify.mCodeEdt.setText(sms.getString("code"));
        identify.mSubmitTv.performClick();
        // The code moves the flow on to setting a new pattern, whose result closes the identify
        // screen.
        setPattern(identify, 2, 4, 6, 8);
        assertTrue(identify.isFinishing());
        // Results are handed back from the inside out, identify to check to exchange, each closing
        // the screen that received it.
        shadowOf(check).receiveResult(identifyIntent, shadowOf(identify).getResultCode(), shadowOf(identify).getResultIntent());
        assertTrue(check.isFinishing());
        shadowOf(exchange).receiveResult(checkIntent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        host.waitFor(exchange::isFinishing);
        // Both exchanges went through: 86.5 - 1 - 2 = 83.5.
        assertEquals(83.5, new JSONObject(get("api/v1/firePay/exchangeInfo.json?type=CNY")).getDouble("cashAmount"), 0.001);
    }

    @Test
    public void oreIsBoughtWithCrystalsOnTheBullCoinPage() throws Exception {
        MainActivity main = (MainActivity) host.open(signIn(XIAOYU));
        UserBullCoinFragment coin = (UserBullCoinFragment) main.mFragments.get(MainActivity.POS_BULL_COIN);
        main.showFragment(MainActivity.POS_BULL_COIN);
        host.waitFor(() -> coin.mFireDiamondView != null && EarnJobsTest.restsOn(main, MainActivity.POS_BULL_COIN));
        // Taps through the page's guides, as EarnJobsTest does, before tapping the exchange
        // button.
        EarnJobsTest.tapTheGuides(coin);
        AppHost.tap(coin.mFireDiamondView.mFireExchangeTv);
        OreExchangeView ore = coin.mFireDiamondView.mOreExchangeView;
        host.waitFor(() -> ore.mContent != null);
        // The available crystals are shown with five decimals.
        assertEquals("可用火晶：128.50000火晶", ore.mEnableFireCountTv.getText().toString());
        AppHost.tap(ore.mExchangeTv);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // 13 ore cost 130 crystals, more than the 128.5 there are: refused here, not sent.
        ore.mExchangeOreCountEt.setText("13");
        // Each ore costs 10 crystals: 13 ore cost 130, more than the 128.5 available.
        assertEquals("共需要：130火晶", ore.mNeedFireCountTv.getText().toString());
        AppHost.tap(ore.mExchangeTv);
        assertEquals("可用火晶不足", ShadowToast.getTextOfLatestToast());
        // The shortfall is caught on the page, so no exchange request is sent.
        assertEquals(0, requests("/api/v1/market/exchangeAction.json"));
        ore.mExchangeOreCountEt.setText("5");
        assertEquals("共需要：50火晶", ore.mNeedFireCountTv.getText().toString());
        AppHost.tap(ore.mExchangeTv);
        // 5 ore cost 50, and 128.5 - 50 = 78.5 remain.
        host.waitFor(() -> "可用火晶：78.50000火晶".equals(ore.mEnableFireCountTv.getText().toString()));
        assertEquals("兑换成功!", ShadowToast.getTextOfLatestToast());
        // 8 ore after buying 5 means 3 were there before.
        assertEquals(8, new JSONObject(get("api/v1/market/exchangeInfo.json?targetType=ALL")).getInt("oreCount"));
        // Shown again, the page's ore is the wallet's, and its diamonds the crystals left.
        main.showFragment(MainActivity.POS_USER_HOME);
        main.showFragment(MainActivity.POS_BULL_COIN);
        host.waitFor(() -> "8".equals(coin.mFireDiamondView.mMineOreTv.getText().toString()));
        // The diamonds shown are the 78.5 crystals, rounded to 79.
        assertEquals("79", coin.mFireDiamondView.mDimondCountTv.getText().toString());
    }

    @Test
    public void fiveWrongPatternsCloseTheCheck() throws Exception {
        CashWalletActivity cash = openCashWallet();
        // Sets the password directly through the backend, so the exchange opens the checking
        // screen instead of the setting screen.
        assertTrue(post("api/v1/user/setPasswd.json", "passwd=right").getBoolean("success"));
        ExchangeTicketActivity exchange = openExchange(cash);
        exchange.mCashCountEdt.setText("1");
        exchange.mSubmitTv.performClick();
        LockCheckingActivity check = (LockCheckingActivity) host.open(host.nextScreen());
        for (int tries = 1; tries <= 5; tries++) {
            draw(check.patternLockerView, 0, 1, 2, 4);
            int sent = tries;
            // Waits until the backend has seen exactly this try, so that no two draws overlap.
            host.waitFor(() -> requests("/api/v1/user/checkPasswd.json") == sent);
            host.idle(40);
        }
        // After the fifth wrong try the checking screen closes.
        host.waitFor(check::isFinishing);
        // the right pattern is refused too until it is reset
        JSONObject locked = post("api/v1/user/checkPasswd.json", "passwd=right");
        // No tries remain, so even the right password is refused until it is reset.
        assertFalse(locked.getBoolean("success"));
        assertEquals(0, locked.getInt("remainTimes"));
        // Nothing was exchanged, so the cash is still 86.5.
        assertEquals(86.5, new JSONObject(get("api/v1/firePay/exchangeInfo.json?type=CNY")).getDouble("cashAmount"), 0.001);
    }

    @Test
    public void withdrawalsAndExchangesTheRulesForbidAreRefused() throws Exception {
        signIn(XIAOYU);
        // No password is sent, so the wrong-password refusal comes first.
        assertRefused("安全密码错误", post("api/v1/pocket/withdraw.json", "type=alipay&cashType=CNY&amount=20"));
        assertTrue(post("api/v1/user/setPasswd.json", "passwd=p1").getBoolean("success"));
        assertRefused("已设置安全密码", post("api/v1/user/setPasswd.json", "passwd=p2"));
        // WeChat is not bound, so the binding refusal comes before the balance is checked.
        assertRefused("请先绑定提现账户", post("api/v1/pocket/withdraw.json", "type=wechat&cashType=CNY&amount=20&passwd=p1"));
        assertRefused("提现金额不能少于10.0元", post("api/v1/pocket/withdraw.json", "type=alipay&cashType=CNY&amount=5&passwd=p1"));
        assertRefused("余额不足", post("api/v1/pocket/withdraw.json", "type=alipay&cashType=CNY&amount=100&passwd=p1"));
        // 3000 is over the balance as well, yet the single-withdrawal limit of 2000.0 is the
        // refusal given.
        assertRefused("单次提现不能超过2000.0元", post("api/v1/pocket/withdraw.json", "type=alipay&cashType=CNY&amount=3000&passwd=p1"));
        // 87 is more than the 86.5 in cash.
        assertRefused("余额不足", post("api/v1/firePay/exchangeTicket.json?type=CNY&amount=87&passwd=p1", ""));
        assertRefused("安全密码错误", post("api/v1/firePay/exchangeTicket.json?type=CNY&amount=1&passwd=p2", ""));
        // 300 crystals are more than the 128.5 the user has.
        assertRefused("可用火晶不足", post("api/v1/market/exchangeAction.json", "currencyType=FC&targetType=JK&amount=300"));
        // None of the refused calls changed the cash.
        assertEquals(86.5, new JSONObject(get("api/v1/pocket/cashWithdrawInfo.json?cashType=CNY")).getDouble("balance"), 0.001);

        // the income tickets are withdrawn at their RMB rate (0.1)
        JSONObject fti = post("api/v1/pocket/withdraw.json", "type=alipay&cashType=FTI&amount=12&passwd=p1");
        assertTrue(fti.getBoolean("success"));
        // The 240 income tickets at 0.1 are worth 24 yuan; taking 12 leaves 12.
        assertEquals(12.0, fti.getDouble("balance"), 0.001);
        // a wallet red packet goes to the cash once
        assertEquals(88.0, post("api/v1/pocket/receiveRedPack.json", "currencyType=CNY&redPackType=waqu&pid=rp1001").getDouble("balance"), 0.001);
        assertRefused("红包已领取或不存在", post("api/v1/pocket/receiveRedPack.json", "currencyType=CNY&redPackType=waqu&pid=rp1001"));
    }

    @Test
    public void ordersAndLockResetsTheBackendCannotMatchAreRefused() throws Exception {
        signIn(XIAOYU);
        assertRefused("商品不存在", post("api/v1/firePay/buyTicket.json", "productId=nope&channel=alipay"));
        assertRefused("不支持的支付方式", post("api/v1/firePay/buyTicket.json", "productId=ft60&channel=bank"));
        JSONObject order = post("api/v1/firePay/buyTicket.json", "productId=ft60&channel=alipay");
        // The order's id with a different requestId matches no order.
        assertRefused("订单不存在", post("api/v1/firePay/orderPaymentStatus.json", "orderId=" + order.getString("orderId") + "&requestId=other&type=alipay"));
        // paid once, credited once, however often the notice comes
        host.get("stub/payNotify?orderId=" + order.getString("orderId"));
        host.get("stub/payNotify?orderId=" + order.getString("orderId"));
        String status = "orderId=" + order.getString("orderId") + "&requestId=" + order.getString("requestId") + "&type=alipay";
        // Two notices credit the 60 once: 300 + 60 = 360.
        assertEquals(360, post("api/v1/firePay/orderPaymentStatus.json", status).getLong("ticketNum"));
        // 300 tickets, 首充送30: a user's first recharge of them brings 30 more, the next none
        String other = host.tokenOf("13900000031");
        // A second user starting from 0 tickets: the first ft300 brings 330, the second 300 more,
        // 630.
        for (long credited : new long[]{330, 630}) {
            // the list marks the bonus until the first recharge of them
            assertEquals(credited == 330 ? "首充送30" : "", host.call("api/v1/firePay/listNew.json?channel=alipay", other)
                    .getJSONArray("productList").getJSONObject(1).getString("sales"));
            host.rechargePaid("ft300", other);
            assertEquals(credited, host.call("api/v1/user/info.json", other).getJSONObject("user").getLong("ticketCount"));
        }

        // a binding needs the platform's code
        assertRefused("授权失败,请重试", post("api/v1/pocket/bindAlipay.json", "authCode="));
        assertTrue(post("api/v1/pocket/bindAlipay.json", "authCode=a1b2c3d4e5").getBoolean("success"));
        assertRefused("授权失败,请重试", post("api/v1/user/bindWechatWithCode.json", "code="));
        assertFalse(new JSONObject(get("api/v1/pocket/cashWithdrawInfo.json?cashType=CNY")).getJSONObject("wechat").getBoolean("bindPay"));
        assertTrue(post("api/v1/user/bindWechatWithCode.json", "code=0a1b2c3d").getBoolean("success"));
        assertTrue(new JSONObject(get("api/v1/pocket/cashWithdrawInfo.json?cashType=CNY")).getJSONObject("wechat").getBoolean("bindPay"));

        assertTrue(post("api/v1/user/setPasswd.json", "passwd=p1").getBoolean("success"));
        // A code that was never sent is refused.
        assertRefused("验证码错误", post("api/v1/user/updatePasswd.json", "passwd=p2&code=000000"));
        // the code goes to the signed-in user's phone and serves once
        assertTrue(new JSONObject(get("api/v1/user/getCheckCode.json?scene=passwd")).getBoolean("success"));
        String code = new JSONObject(host.get("stub/sms?phone=" + XIAOYU)).getString("code");
        assertTrue(post("api/v1/user/updatePasswd.json", "passwd=p2&code=" + code).getBoolean("success"));
        // A code can be used once; the second use is refused.
        assertRefused("验证码错误", post("api/v1/user/updatePasswd.json", "passwd=p3&code=" + code));
        assertTrue(post("api/v1/user/checkPasswd.json", "passwd=p2").getBoolean("success"));
        assertRefused("密码错误", post("api/v1/user/checkPasswd.json", "passwd=p1"));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs the seed's user Xiaoyu in and opens the wallet from the home screen's Mine tab. */
    private UserWalletActivity openWallet() throws Exception {
        return openWallet(XIAOYU);
    }

    /**
     * Signs the phone in from the launcher and opens the wallet through the Mine tab.
     */
    private UserWalletActivity openWallet(String phone) throws Exception {
        MainActivity main = (MainActivity) host.open(signIn(phone));
        // the home screen merges the signed-in user's info from the backend (balances with it)
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/user/info.json"));
        host.idle(100);
        TabHomeFragment tabs = (TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME);
        tabs.mMineTv.performClick();
        host.waitFor(() -> tabs.mHomeMineFragment.mUserWalletTv != null);
        tabs.mHomeMineFragment.mUserWalletTv.performClick();
        Intent next = host.nextScreen();
        // Checks that the wallet button started the wallet screen and not some other screen.
        assertEquals(UserWalletActivity.class.getName(), next.getComponent().getClassName());
        return (UserWalletActivity) host.open(next);
    }

    /** How many times the backend was asked for the path. */
    private int requests(String endpoint) {
        // Counts the log entries equal to the path, so a path with a different query or spelling
        // is not counted.
        int n = 0;
        for (String path : host.server.getRequestLog()) {
            if (path.equals(endpoint)) {
                n++;
            }
        }
        return n;
    }

    /**
     * On failure the whole answer is printed; a refusal needs both a false success flag and the
     * exact message.
     */
    static void assertRefused(String msg, JSONObject answer) throws Exception {
        assertFalse(answer.toString(), answer.getBoolean("success"));
        assertEquals(msg, answer.getString("msg"));
    }

    /** Signs in from the launcher. */
    private Intent signIn(String phone) throws Exception {
        // Returns the main screen's intent for the caller to open.
        return host.signInByPhone((LaunchActivity) host.launch(), phone);
    }

    private CashWalletActivity openCashWallet() throws Exception {
        openWallet().mCashWalletTv.performClick();
        return (CashWalletActivity) host.open(host.nextScreen());
    }

    private ExchangeTicketActivity openExchange(CashWalletActivity cash) throws Exception {
        cash.mExchangeTv.performClick();
        ExchangeTicketActivity exchange = (ExchangeTicketActivity) host.open(host.nextScreen());
        // Waits until the exchange info has loaded, since the screen's balance and rate come from
        // it.
        host.waitFor(() -> exchange.mContent != null);
        return exchange;
    }

    /** Draws a new pattern twice on the setting screen the caller started, and hands its result back. */
    private void setPattern(Activity caller, int... cells) throws Exception {
        Intent lockIntent = host.nextScreen();
        LockSettingActivity lock = (LockSettingActivity) host.open(lockIntent);
        draw(lock.patternLockerView, cells);
        draw(lock.patternLockerView, cells);
        host.waitFor(lock::isFinishing);
        shadowOf(caller).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
    }

    static BullRecyclerView list(Fragment fragment) {
        // Returns null when the fragment has no view yet, so callers that poll must allow for
        // that.
        return fragment.getView() == null ? null : (BullRecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    static List<CardContent.Card> cards(Fragment fragment) {
        BullRecyclerView list = list(fragment);
        // Empty when the list or its adapter is missing, so a waiting condition reads 0 instead of
        // failing.
        return list == null || list.mAdapter == null ? java.util.Collections.emptyList() : (List<CardContent.Card>) list.mAdapter.getList();
    }

    /** A list's rows as it binds them: each one's words and amount. */
    static List<String> rows(BullRecyclerView list) {
        List<String> rows = new java.util.ArrayList<>();
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(R.id.tv_balance_name)).getText() + " "
                    + ((TextView) row.itemView.findViewById(R.id.tv_balance_count)).getText());
        }
        return rows;
    }

    /** Draws a pattern through the cells (0..8, row by row) with a finger on the lock view. */
    static void draw(PatternLockerView view, int... cells) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so its centre is at 2.5 thirds of the
            // width and 1.5 thirds of the height.
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3f;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Every event shares one down time and lies 10 ms after the one before, so the view
            // reads them as a single stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                // The finger lifts 5 ms after the last move, at the same point, which ends the
                // pattern.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The newest expense record of the signed-in user's cash. */
    String lastExpense() throws Exception {
        // Asks for one expense record, the newest, and returns its remark.
        return new JSONObject(get("api/v1/pocket/expand.json?type=CNY&size=1")).getJSONArray("cards")
                .getJSONObject(0).getJSONObject("transaction").getString("remark");
    }

    /** A GET on the backend as the signed-in user, its body. */
    String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.getBaseUrl() + path).openConnection();
        c.setRequestProperty("token", Session.getInstance().getCurUserInfo().token);
        // The \A delimiter makes Scanner return the whole stream as one token; an empty body makes
        // next throw.
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A POST to the backend as the signed-in user, its JSON answer. */
    JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", Session.getInstance().getCurUserInfo().token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
