/*
 * Hosts a game page in a web view under its own title bar with back and refresh buttons. The URL
 * and a fallback title come from outside through setUrl and setTitle. initData loads the URL once,
 * guarded by hasLoad, and any later setUrl reloads at once. The bar shows the page's own title
 * when it has one, and shows the back button only while the page reports a back layer.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.fragment.BaseWebViewFragment;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 游戏页H5
 *
 * @ClassName: GameWebViewFragment
 */
public class GameWebViewFragment extends BaseWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public String url;
    public String title;
    /**
     * Set by the first initData; before it setUrl only stores the URL, after it setUrl reloads
     * immediately.
     */
    public boolean hasLoad;

    public ImageView mBackBtn, mRefreshBtn;
    public TextView mTitleTv;

    public static GameWebViewFragment getInstance() {
        GameWebViewFragment gameWebViewFragment = new GameWebViewFragment();
        return gameWebViewFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_tab_game_webview;
    }

    @Override
    public void initView() {
        mWebView = (CommonWebView) mRootView.findViewById(R.id.webview);
        mBackBtn = (ImageView) mRootView.findViewById(R.id.img_title_back);
        mRefreshBtn = (ImageView) mRootView.findViewById(R.id.img_title_refresh);
        mTitleTv = (TextView) mRootView.findViewById(R.id.tv_game_title);
        mBackBtn.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Later initData calls return here, so the page is not reloaded each time.
        if (hasLoad) {
            return;
        }
        hasLoad = true;
        reLoad(false, wrapUrl(url));
    }

    @Override
    public String getFragmentRefer() {
        return "p_game";
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onWebTitleLoad(String webTitle) {
        super.onWebTitleLoad(webTitle);
        // An empty page title falls back to the value from setTitle or setWebViewTitle.
        if (StringUtil.isNull(webTitle)) {
            mTitleTv.setText(title);
        } else {
            mTitleTv.setText(webTitle);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            onBackPressed();
        } else if (v == mRefreshBtn) {
            refreshData();
        }
    }

    /**
     * Swipe refresh and the refresh button both reload the page now shown, which may differ from
     * url.
     */
    @Override
    public void refreshData() {
        mWebView.reload();
    }

    @Override
    public void setWebViewTitle(String webTitle) {
        title = webTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
        if (hasLoad) {
            reLoad(wrapUrl(this.url));
        }
    }

    @Override
    public void closeWebView() {
        if (mActivity != null) {
            // Posted to the UI thread, so the activity finishes there whichever thread calls this.
            mActivity.runOnUiThread(() -> mActivity.finish());
        }
    }

    @Override
    public void onH5PageFinished(boolean backLayerExists) {
        // The back button is hidden when the page has no back layer.
        if (backLayerExists) {
            mBackBtn.setVisibility(View.VISIBLE);
        } else {
            mBackBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void showShareButton() {

    }
}
