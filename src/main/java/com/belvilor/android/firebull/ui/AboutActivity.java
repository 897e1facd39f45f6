/*
 * Shows the app's about screen: the version name plus three tappable text rows, each of which
 * opens CommonWebviewActivity with a Message naming the page URL, title and refer. onCreate binds
 * the four text views and registers this activity as the click listener for the three link rows,
 * and onClick tells the rows apart by comparing view references.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.store.model.Message;

import org.jetbrains.annotations.Nullable;

/**
 * 关于页面
 */
public class AboutActivity extends BaseTitleBarActivity implements View.OnClickListener {
    /**
     * Only the three link rows get a click listener; mVersionCodeTv only displays text.
     */
    public TextView mVersionCodeTv, mUserAgreementTv, mCommunityTv, mPrivacyPolicyTv;

    /**
     * Static launcher; the calling activity is used as the context that starts this screen.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_about);
        initTitleBar(1).setTitle(R.string.action_about);
        mVersionCodeTv = (TextView) findViewById(R.id.tv_version_code);
        mUserAgreementTv = (TextView) findViewById(R.id.tv_user_agreement);
        mCommunityTv = (TextView) findViewById(R.id.tv_community);
        mPrivacyPolicyTv = (TextView) findViewById(R.id.tv_privacy_policy);
        mUserAgreementTv.setOnClickListener(this);
        mCommunityTv.setOnClickListener(this);
        mPrivacyPolicyTv.setOnClickListener(this);
        // The version text comes from the application singleton, not from a layout string.
        mVersionCodeTv.setText(BullApplication.getInstance().getVersionName());
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so a click from any view other than the three bound rows
        // falls through and does nothing.
        if (v == mUserAgreementTv) {
            //协议
            Message message = new Message();
            message.url = WaquAPI.getInstance().FIRE_BULL_AGREEMENT_URL;
            message.title = getString(R.string.fire_bull_agreement);
            message.refer = "p_fire_agreement";
            CommonWebviewActivity.invoke(AboutActivity.this, message);
        } else if (v == mCommunityTv) {
            //社区规范
            Message message = new Message();
            message.url = WaquAPI.getInstance().FIRE_BULL_COMMUNITY_URL;
            message.title = getString(R.string.fire_bull_community);
            message.refer = "p_fire_community";
            // The community and privacy pages carry this screen's refer as their source; the
            // agreement page leaves source unset.
            message.source = getRefer();
            CommonWebviewActivity.invoke(AboutActivity.this, message);
        } else if (v == mPrivacyPolicyTv) {
            //隐私政策
            Message message = new Message();
            message.url = WaquAPI.getInstance().FIRE_PRIVACY_URL;
            message.title = getString(R.string.s_privacy_policy);
            message.refer = "p_fire_community";
            message.source = getRefer();
            CommonWebviewActivity.invoke(AboutActivity.this, message);
        }
    }

    @Override
    public String getRefer() {
        return "bind_invite_code";
    }
}
