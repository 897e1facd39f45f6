/*
 * Shows the common-questions page in a web view whose layout this fragment inflates itself, which
 * is why onCreateView calls initView directly. The URL is FEEDBACK_QA with any ParamBuilder
 * parameters joined on as a query string. It is loaded once, when the root view is first built,
 * and later views reuse it. The rseq argument is only sent to analytics when the fragment resumes.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.fragment.BaseWebViewFragment;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;


/**
 * 常见问题
 */
public class FeedbackCommonFragment extends BaseWebViewFragment {

    /**
     * Read in onCreate without a null check, so the fragment must be created through getInstance.
     */
    public long mRseq;

    public static FeedbackCommonFragment getInstance(long rseq) {
        FeedbackCommonFragment fragment = new FeedbackCommonFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong("rseq", rseq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mRseq = bundle.getLong("rseq");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built and loaded only the first time; later calls return the same view.
        if (mRootView == null) {
            initView();
            StringBuilder url = new StringBuilder(WaquAPI.getInstance().FEEDBACK_QA);
            ParamBuilder params = new ParamBuilder();
            // The first parameter joins with "?" and the rest with "&"; values are appended as
            // they are, so parameters a=1 and b=2 give FEEDBACK_QA?a=1&b=2.
            if (!CommonUtil.isEmpty(params.getParamList())) {
                for (int i = 0; i < params.getParamList().size(); i++) {
                    if (i == 0) {
                        url.append("?" + params.getParamList().get(i).getName() + "=" + params.getParamList().get(i).getValue());
                    } else {
                        url.append("&" + params.getParamList().get(i).getName() + "=" + params.getParamList().get(i).getValue());
                    }
                }
            }
            reLoad(url.toString());
        }
        // A view can have only one parent, so the reused root is detached before being returned
        // for the container to add.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("refer:pfcommon", "rseq:" + mRseq);
    }

    @Override
    public void initView() {
        // Inflated without a parent; fills the base class's web view and progress bar fields
        // before reLoad uses them.
        mRootView = View.inflate(mActivity, R.layout.layer_fb_my_common, null);
        mWebView = (CommonWebView) mRootView.findViewById(R.id.common_webview);
        mPBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData() {

    }

    @Override
    public String getFragmentRefer() {
        return "";
    }

    @Override
    public void setWebViewTitle(String webTitle) {

    }

    @Override
    public void showShareButton() {

    }
}
