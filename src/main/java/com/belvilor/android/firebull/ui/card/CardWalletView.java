/*
 * Fills a transaction list row with its remark, a formatted creation time and an amount. The
 * amount's format depends on the transaction type and on the inherited refer value. Each of the
 * three constructors inflates the same layout into this view and caches its text views, so
 * setCardContent works whichever one built the row. A recipient row is also filled, but only for a
 * non-recharge FT transaction that names a recipient.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.model.Transaction;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.firebull.utils.UIUtils;

/**
 * 钻石余额列表项
 */
public class CardWalletView extends AbstractCard<CardContent.Card> {

    public TextView mBalanceNameTv;
    public TextView mBalanceCountTv;
    public TextView mBalanceTimeTv;
    public TextView mToUserInfoNickNameTv;
    public TextView mToUserInfoRoomIdTv;

    public CardWalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children directly to the card,
        // and the lookups below depend on those ids being in that layout.
        RelativeLayout.inflate(getContext(), R.layout.list_item_card_wallet, this);
        mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
        mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
        mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
        mToUserInfoNickNameTv = (TextView) findViewById(R.id.tv_to_user_nickname);
        mToUserInfoRoomIdTv = (TextView) findViewById(R.id.tv_to_user_roomId);
    }

    public CardWalletView(Context context, String refer) {
        super(context, refer);
        RelativeLayout.inflate(getContext(), R.layout.list_item_card_wallet, this);
        mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
        mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
        mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
        mToUserInfoNickNameTv = (TextView) findViewById(R.id.tv_to_user_nickname);
        mToUserInfoRoomIdTv = (TextView) findViewById(R.id.tv_to_user_roomId);
    }

    public CardWalletView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        RelativeLayout.inflate(getContext(), R.layout.list_item_card_wallet, this);
        mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
        mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
        mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
        mToUserInfoNickNameTv = (TextView) findViewById(R.id.tv_to_user_nickname);
        mToUserInfoRoomIdTv = (TextView) findViewById(R.id.tv_to_user_roomId);
    }

    @Override
    public void setCardContent(CardContent.Card item, int position, ViewGroup parent) {
        // A null item returns at once and leaves the previous row content in place.
        if (item == null) {
            return;
        }
        mItemObj = item;

        // The recipient block is hidden on every bind, and only the FT branch with a recipient
        // shows it again. This keeps a reused row from showing another transaction's recipient.
        findViewById(R.id.llayout_to_user_info).setVisibility(GONE);
        Transaction transaction = mItemObj.transaction;
        // CNY amounts go through getDouble2String with a 元 suffix. The fallback branch, taken for
        // any other unmatched type, uses the same formatter with a leading plus sign instead.
        if ("CNY".equals(transaction.type)) {
            mBalanceCountTv.setText(UIUtils.INSTANCE.getDouble2String(transaction.amount) + "元");
        } else if ("FT".equals(transaction.type)) {
            // For FT, the ft_recharge refer shows amountToRMB followed by 元. Any other refer shows
            // the amount cast to long, which drops the fraction toward zero: 12.9 becomes 12.
            if ("ft_recharge".equals(mRefer)) {
                mBalanceCountTv.setText(transaction.amountToRMB + "元");
            } else {
                mBalanceCountTv.setText(String.valueOf((long)transaction.amount));
                if (transaction.toUser != null) {
                    findViewById(R.id.llayout_to_user_info).setVisibility(VISIBLE);
                    mToUserInfoNickNameTv.setText(transaction.toUser.nickName);
                    mToUserInfoRoomIdTv.setText("(" + String.valueOf(transaction.toUser.roomId) + ")");
                }
            }
        } else if ("FTI".equals(transaction.type)) {
            // FTI shows both values together: the amount, then amountToRMB with 元 in parentheses,
            // each in Java's default string form.
            mBalanceCountTv.setText(transaction.amount + "(" + transaction.amountToRMB + "元)");
        } else {
            mBalanceCountTv.setText("+" + UIUtils.INSTANCE.getDouble2String(transaction.amount));
        }
        mBalanceNameTv.setText(transaction.remark);
        // The creation time is formatted with the fixed year-to-second pattern given here.
        mBalanceTimeTv.setText(DateHelper.formatCreateTime(transaction.createTime, "yyyy-MM-dd HH:mm:ss"));
    }
}
