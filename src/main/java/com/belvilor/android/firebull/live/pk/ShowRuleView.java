/*
 * Shows the PK rules: init inflates the layout, loads WaquAPI's PK_RULE address into a
 * CommonWebView, and the back icon or the tv_empty area closes the view through hideView.
 */
package com.belvilor.android.firebull.live.pk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;

public class ShowRuleView extends BasePKView implements View.OnClickListener {

    public ShowRuleView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        inflate(getContext(), R.layout.view_show_rule, this);
        mViewInfoRl = (ViewGroup) findViewById(R.id.rl_view_info);
        CommonWebView mWebview = (CommonWebView) findViewById(R.id.webview_pay_turn);
        mWebview.loadWebUrl(WaquAPI.getInstance().PK_RULE);
        findViewById(R.id.iv_black).setOnClickListener(this);
        findViewById(R.id.tv_empty).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by id because neither clickable view is kept in a field.
        if (v.getId() == R.id.iv_black || v.getId() == R.id.tv_empty) {
            hideView();
        }
    }
}
