package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 消息: the hub of the message lists. Each row shows the unread count the main screen's poll stored
 * for its kind (the same prefs the "mine" tab adds up for its badge); opening a list clears its
 * count.
 */
public class MessageListActivity extends BaseTitleBarActivity implements View.OnClickListener {

    /** Unread-count pref of each row, in row order. */
    private static final String[] COUNT_KEYS = {
            "flag_comment_count", "flag_like_count", "flag_follows_count", "flag_vote_count",
            "flag_msg_get_gift", "flag_msg_live", "flag_huojing_hb_live", "flag_share_money",
            "flag_notice_count"};

    private final TextView[] mCountViews = new TextView[COUNT_KEYS.length];
    private final View[] mRows = new View[COUNT_KEYS.length];

    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, MessageListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(1).setTitle("消息").setWhiteStyle();
        addContentBelowTitleBar(buildRows());
    }

    /** Places a view built in code where setContentView(layout) puts the page: under the bar. */
    private void addContentBelowTitleBar(View content) {
        View titleBar = findViewById(R.id.baseTitleBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.baseTitleBar);
        ((ViewGroup) titleBar.getParent()).addView(content, 0, params);
    }

    private int dp(int value) {
        return ScreenUtil.dip2px(this, value);
    }

    private View buildRows() {
        String[] titles = {"评论", getString(R.string.s_msg_like), getString(R.string.s_msg_attention_me),
                getString(R.string.s_msg_vote), getString(R.string.s_msg_get_gift), getString(R.string.s_msg_live),
                getString(R.string.s_msg_huojing_hb), getString(R.string.s_msg_share_money),
                getString(R.string.s_msg_community)};
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(0xFFF5F5F5);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        for (int i = 0; i < titles.length; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(dp(16), 0, dp(16), 0);
            row.setOnClickListener(this);

            TextView title = new TextView(this);
            title.setText(titles[i]);
            title.setTextColor(0xFF333333);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView count = new TextView(this);
            count.setTextColor(Color.WHITE);
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            count.setGravity(Gravity.CENTER);
            count.setMinWidth(dp(18));
            count.setPadding(dp(5), 0, dp(5), 0);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(0xFFFF3B30);
            badge.setCornerRadius(dp(9));
            count.setBackground(badge);
            row.addView(count, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(18)));

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54));
            rowParams.bottomMargin = 1;
            list.addView(row, rowParams);
            mRows[i] = row;
            mCountViews[i] = count;
        }
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCounts();
    }

    private void updateCounts() {
        for (int i = 0; i < COUNT_KEYS.length; i++) {
            int count = PrefsUtil.getCommonIntPrefs(COUNT_KEYS[i], 0);
            if (count <= 0) {
                mCountViews[i].setVisibility(View.GONE);
            } else {
                mCountViews[i].setVisibility(View.VISIBLE);
                mCountViews[i].setText(count > 99 ? "99+" : String.valueOf(count));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = -1;
        for (int i = 0; i < mRows.length; i++) {
            if (mRows[i] == v) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        PrefsUtil.saveCommonIntPrefs(COUNT_KEYS[index], 0);
        switch (index) {
            case 0:
                CommentMsgListActivity.invoke(this);
                break;
            case 1:
                LikeMsgListActivity.invoke(this);
                break;
            case 2:
                AttentionMsgListActivity.invoke(this);
                break;
            case 3:
                VoteMsgListActivity.invoke(this);
                break;
            case 4:
                GiftMsgListActivity.invoke(this);
                break;
            case 5:
                LiveMsgListActivity.invoke(this);
                break;
            case 6:
                LiveHbMsgListActivity.invoke(this);
                break;
            case 7:
                ShareMoneyMsgListActivity.invoke(this);
                break;
            default:
                SystemMsgListActivity.invoke(this);
                break;
        }
    }

    @Override
    public String getRefer() {
        return "pmsg_center";
    }
}
