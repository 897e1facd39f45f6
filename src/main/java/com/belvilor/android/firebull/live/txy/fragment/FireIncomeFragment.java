/*
 * Shows a paged income list for one live session in a pull-to-refresh list, with a header
 * summarising the totals. The arguments carry a type ("ticket", "fire" or "fb") and an lsid. The
 * type picks both the header layout and the refer string. Each load starts a LoadDataTask that
 * holds the fragment weakly. The task builds its URL from the fragment's type, lsid and, for
 * load-more, the stored lastPos. Its callbacks then replace or append rows in the adapter.
 * mContent is shared between requests: its lastPos, with -1 meaning the end, drives both the
 * paging URL and whether more can be loaded.
 */
package com.belvilor.android.firebull.live.txy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.content.FireIncomeContent;
import com.belvilor.android.firebull.live.txy.view.LiveIncomeHeaderView;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;

/**
 * 粉票/粉球收入明细
 */
public class FireIncomeFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    /**
     * Holds the latest response; it is overwritten on every success callback, even when that
     * response is unsuccessful or empty.
     */
    public FireIncomeContent mContent;
    public SimpleRecAdapter mAdapter;
    public BullRecyclerView mRecyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public TextView mEmptyTipView;
    public UserInfo mUserInfo;

    public LiveIncomeHeaderView mHeaderView;
    /**
     * The default is overwritten in onCreate by the argument value, which is null when the bundle
     * lacks the key.
     */
    public String mType = "ticket";
    public String mLsid;
    public static FireIncomeFragment getInstance(String type,String lsid) {
        FireIncomeFragment fragment = new FireIncomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("lsid", lsid);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public String getFragmentRefer() {
        // Maps the type to a refer string; a null or unknown type yields "".
        if ("ticket".equals(mType)){
            return  "ft_bill";
        }else if ("fire".equals(mType)){
            return  "fire_bill";
        }else  if ("fb".equals(mType)){
            return  "fb_bill";
        }
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        // The adapter takes the refer at construction, so mType must already be read from the
        // arguments in onCreate.
        mAdapter = new SimpleRecAdapter(mActivity, 16, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        // The list stays hidden until a successful, non-empty load makes it visible.
        mRecyclerView.setVisibility(View.GONE);

        mHeaderView = new LiveIncomeHeaderView(mActivity);
        // The header layout follows the type; an unknown type leaves the header's own default
        // layout.
        if ("ticket".equals(mType)){
            mHeaderView.showFtLayout();
        }else if ("fire".equals(mType)){
            mHeaderView.showFfLayout();
        }else  if ("fb".equals(mType)){
            mHeaderView.showFbLayout();
        }
        mAdapter.addHeaderView(mHeaderView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful return for request code 152 reloads the list from the first page.
        if (resultCode == Activity.RESULT_OK && requestCode == 152) {
            requestLoadData(1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString("type");
            mLsid = bundle.getString("lsid");
        }
        // A snapshot of the signed-in user; when it is null, every load request is skipped.
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public void onMore() {
        // Paging only proceeds after a first response exists, while its lastPos is not -1 and the
        // list already has rows.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    // loadType: 1 = refresh, 2 = load more
    private void requestLoadData(int loadType) {
        if (mUserInfo == null) {
            return;
        }
        // A new task is created for every load; loadType decides whether a start offset is sent
        // and whether old rows are cleared.
        new LoadDataTask(loadType, this).start(FireIncomeContent.class);
    }


    /**
     * The tip text separates an empty result from a missing connection, checked at the moment the
     * tip is shown.
     */
    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isConnected(mActivity)) {
            mEmptyTipView.setText(R.string.has_no_data);
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }



    /**
     * The fragment is held weakly, and every callback checks that it still exists and that its
     * activity is not finishing before touching any views.
     */
    private static class LoadDataTask extends GsonRequestWrapper<FireIncomeContent> {

        public WeakReference<FireIncomeFragment> mWeak;
        public int mLoadType;

        private LoadDataTask(int loadType, FireIncomeFragment fragment) {
            this.mWeak = new WeakReference<FireIncomeFragment>(fragment);
            this.mLoadType = loadType;
        }

        @Override
        public void onSuccess(FireIncomeContent result) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()
                    ) {
                FireIncomeFragment fragment = mWeak.get();
                fragment.mRecyclerView.loadComplete();
                fragment.mEmptyTipView.setVisibility(View.GONE);
                // The result is stored before it is checked, so a failed response still replaces
                // the lastPos used by the next load-more.
                fragment.mContent = result;
                if (fragment.mContent != null && fragment.mContent.success && !CommonUtil.isEmpty(mWeak.get().mContent.fans)) {
                    fragment.mHeaderView.setViewValue(result);
                    fragment.mRecyclerView.setVisibility(View.VISIBLE);
                    // Example: with 20 rows, a refresh returning 10 clears the adapter first, so
                    // startPosition is 0 and 10 rows are inserted; a load-more returning 10 keeps
                    // the rows and inserts at position 20.
                    if (mLoadType == 1) {
                        fragment.mAdapter.clean();
                        fragment.mAdapter.notifyAllChanged();
                    }
                    int startPosition = fragment.mAdapter.getCount();
                    fragment.mAdapter.addAll(fragment.mContent.fans);
                    fragment.mAdapter.notifyRangeInserted(startPosition, mWeak.get().mContent.fans.size());
                    // Passing true when lastPos is -1 marks the end of the list.
                    fragment.mRecyclerView.updateLoadMoreStatus((fragment.mContent.lastPos == -1));

                } else {
                    // The error tip replaces the list only for a refresh that leaves the list
                    // empty; a failed load-more keeps the existing rows and just hides the footer.
                    if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                        fragment.setErrorTip();
                    }
                    fragment.mRecyclerView.setHideFooter();
                }
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()
                    ) {
                mWeak.get().mRecyclerView.loadComplete();
                // A 403 status signs the user out of the app.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
            }
        }

        @Override
        public void onError(int statusCode, VolleyError error) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()
                    ) {
                FireIncomeFragment fragment = mWeak.get();
                fragment.mRecyclerView.loadComplete();
                if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                    fragment.setErrorTip();
                }
            }
        }

        @Override
        public String generalUrl() {
            // When the fragment is gone or its activity is finishing, an empty URL is returned.
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()) {
                FireIncomeFragment fragment = mWeak.get();
                ParamBuilder builder = new ParamBuilder();
                builder.append("type", fragment.mType);
                builder.append("lsid", fragment.mLsid);
                // The start offset is sent only for load-more, so a refresh always asks for the
                // first page.
                if (fragment.mContent != null && mLoadType != 1) {
                    builder.append("start", fragment.mContent.lastPos);
                }
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_LIVE_INCOME_LIST_URL);
            }
            return "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()) {
                // The refresh spinner is shown before the request is sent.
                mWeak.get().mSwipeRefreshLayout.setRefreshing(true);
            }
        }

    }

}
