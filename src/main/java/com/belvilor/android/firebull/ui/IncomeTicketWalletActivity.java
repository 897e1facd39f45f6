package com.belvilor.android.firebull.ui;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.IncomeTicketWalletFragment;

/**
 * 收益火票: the income ticket ("FTI") balance with withdraw and ticket exchange, over two record
 * lists (IncomeTicketWalletFragment: income, expense). A list's first page brings the balance
 * ({@link #updateBalance}).
 */
public class IncomeTicketWalletActivity extends CashWalletActivity {

    public static final String CASH_TYPE = "FTI";

    public static void invoke(Context context) {
        Intent intent = new Intent(context, IncomeTicketWalletActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getCashType() {
        return CASH_TYPE;
    }

    @Override
    protected String getWalletTitle() {
        return "收益火票";
    }

    @Override
    protected String getBalanceLabel() {
        return "收益火票余额";
    }

    @Override
    protected BaseFragment newRecordFragment(int type) {
        return IncomeTicketWalletFragment.getInstance(type);
    }

    @Override
    public String getRefer() {
        return "fti_wallet";
    }
}
