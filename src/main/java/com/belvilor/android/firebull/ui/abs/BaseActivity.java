package com.belvilor.android.firebull.ui.abs;

import android.os.Bundle;

import com.belvilor.android.framework.analytics.AnalyticsActivity;

public abstract class BaseActivity extends AnalyticsActivity {
    public BaseActivity mContext;
    public boolean isPause;
    public int mShareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
    public void fullScreenWithText() {}
    public void setStatusBar() {}
    public void bindThirdSNS(String source) {}
    public void bindThirdSNS(String source, com.belvilor.android.firebull.account.BindSnsListener l) {}
    public void bindSuccess(String source) {}
}
