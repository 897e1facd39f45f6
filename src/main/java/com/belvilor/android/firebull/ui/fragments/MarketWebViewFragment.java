/*
 * Hosts a web page with its own title bar and back and refresh buttons. The URL is handed in
 * through setUrl, and initData loads it, wrapped by wrapUrl, only once, guarded by hasLoad. A
 * later setUrl reloads straight away only after that first load; before then the URL is just
 * stored for initData.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.fragment.BaseWebViewFragment;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.StringUtil;

public class MarketWebViewFragment extends BaseWebViewFragment implements View.OnClickListener{

    public ImageView mBackBtn, mRefreshBtn;
    public TextView mTitleTv;
    public String title, url;

    public boolean hasLoad;

    public static MarketWebViewFragment getInstance() {
        MarketWebViewFragment fragment = new MarketWebViewFragment();
        return fragment;
    }

    @Override
    public void setWebViewTitle(String title) {
        this.title = title;
    }

    @Override
    public void closeWebView() {
        if(mActivity != null){
            // Skipped when no activity is set; otherwise shows the verification-success toast and
            // finishes the activity on the UI thread.
            mActivity.runOnUiThread(() -> {
                UIUtils.INSTANCE.showShortMessage(mActivity, mActivity.getString(R.string.verify_success));
                mActivity.finish();
            });

        }
    }

    @Override
    public String getFragmentRefer() {
        return "p_shop";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_tab_shop_webview;
    }

    @Override
    public void initView() {
        mWebView = mRootView.findViewById(R.id.webview);
        mBackBtn = mRootView.findViewById(R.id.img_title_back);
        mRefreshBtn = mRootView.findViewById(R.id.img_title_refresh);
        mTitleTv = mRootView.findViewById(R.id.tv_market_title);
        mBackBtn.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if(hasLoad){
            return;
        }
        hasLoad = true;
        reLoad(wrapUrl(url));
    }

    @Override
    public void showShareButton() {

    }

    @Override
    public void refreshData() {
        mWebView.reload();
    }

    @Override
    public void onClick(View view) {
        if (view == mBackBtn) {
            onBackPressed();
        } else if (view == mRefreshBtn) {
            refreshData();
        }
    }

    @Override
    public void onH5PageFinished(boolean canGoBack) {
        // The back button appears only while the web view has history to go back through.
        mBackBtn.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWebTitleLoad(String title) {
        super.onWebTitleLoad(title);
        // An empty page title falls back to the title stored by setTitle or setWebViewTitle.
        if(StringUtil.isNull(title)){
            mTitleTv.setText(this.title);
        } else {
            mTitleTv.setText(title);
        }
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setUrl(String url){
        this.url = url;
        // Before the first initData only the field changes, so initData later loads the newest URL
        // exactly once.
        if(hasLoad){
            reLoad(wrapUrl(this.url));
        }
    }
}
