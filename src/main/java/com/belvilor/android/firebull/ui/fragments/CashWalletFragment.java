/*
 * Shows one paged list of cash wallet records in a pull-to-refresh recycler view with an
 * empty/error tip: income when the type argument is 0, expense for any other value. getInstance
 * stores the type in the arguments, and onCreate reads it back along with the session user.
 * initView wires the list and registers the fragment as its load-more listener. Every load goes
 * through requestLoadData, which starts a LoadDataTask: load type 1 fetches the first page and
 * replaces the rows, and type 2 appends the page after mContent.lastPos. The latest response in
 * mContent is read both by onMore's paging check and by the task's URL builder.
 */
package com.belvilor.android.firebull.ui.fragments;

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
import com.belvilor.android.firebull.content.WalletContent;
import com.belvilor.android.firebull.ui.CashWalletActivity;
import com.belvilor.android.firebull.ui.adapter.HomeRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class CashWalletFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    /**
     * 0 selects income and any other value selects expense; it picks the endpoint, the refer
     * string and the empty-tip text.
     */
    public int mType;
    public BullRecyclerView mRecyclerView;
    public TextView mEmptyTipView;
    public HomeRecAdapter mAdapter;
    /**
     * Last response received; its lastPos drives paging, and -1 is the end-of-data value tested by
     * onMore and passed to updateLoadMoreStatus.
     */
    public WalletContent mContent;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Captured once in onCreate; while it is null, requestLoadData starts no request, so the list
     * is never loaded.
     */
    public UserInfo mUserInfo;

    public static CashWalletFragment getInstance(int type) {
        CashWalletFragment fragment = new CashWalletFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public String getFragmentRefer() {
        if (this.mType == 0) {
            return "cash_income";
        } else {
            return "cash_expose";
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
        }
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_fresh_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        mAdapter = new HomeRecAdapter(mActivity, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 152 reloads the first page; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 152:
                    requestLoadData(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Asks for the next page only when a response is held, that response has a lastPos other
        // than -1, and the list already has rows. Because each response overwrites mContent, a
        // null response stops paging until another load returns content.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    private void requestLoadData(int type) {
        if (mUserInfo == null) {
            return;
        }
        new LoadDataTask(type).start();
    }

    /**
     * Request for one page: mLoadType 1 means first page or refresh, and 2 means the page after
     * mContent.lastPos. Its callbacks write straight into the fragment's views and fields.
     */
    private class LoadDataTask extends GsonRequestWrapper<WalletContent> {

        public int mLoadType = 1;

        private LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        public String generalUrl() {
            ParamBuilder p = new ParamBuilder();
            p.append("type", "CNY");
            p.append("size", 30);

            // Example: the first page goes out with size 30 and no start. If it returns lastPos
            // 30, the next onMore sends start=30, and a reply with lastPos -1 ends paging.
            if (mContent != null && mLoadType != 1) {
                p.append("start", mContent.lastPos);
            }

            String url = "";
            if (mType == 0) {
                url = WaquAPI.getInstance().WALLET_INCOME;
            } else {
                url = WaquAPI.getInstance().WALLET_EXPENSE;
            }

            return WaquAPI.getInstance().parseGetUrl(p.getParamList(), url);
        }

        public void start() {
            start(WalletContent.class);
        }

        @Override
        public void onSuccess(WalletContent content) {
            // Stored before any check, so a failed or empty page also replaces the paging state.
            mContent = content;
            mRecyclerView.loadComplete();
            mEmptyTipView.setVisibility(View.GONE);
            // 刷新余额
            if (content != null && mLoadType == 1 && mActivity != null) {
                ((CashWalletActivity) mActivity).updateBalance(content);
            }
            // The balance is refreshed from first-page responses only, through the host activity
            // cast to CashWalletActivity.
            if (mContent != null && mContent.success && !CommonUtil.isEmpty(mContent.cards)) {
                mRecyclerView.setVisibility(View.VISIBLE);
                // A first-page load clears the old rows before adding, so a refresh replaces
                // rather than appends. The insert is then reported from the old size; for example,
                // 0 old rows plus 30 cards notifies 30 rows starting at 0.
                if (mLoadType == 1) {
                    mAdapter.clean();
                    mAdapter.notifyAllChanged();
                }
                int oldSize = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(oldSize, mContent.cards.size());
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            } else {
                // The tip replaces the list only when a first load leaves it empty; a failed later
                // page keeps the shown rows and just hides the footer.
                if (mLoadType == 1 && mAdapter.getCount() == 0) {
                    setErrorTip();
                }
                mRecyclerView.setHideFooter();
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mRecyclerView.loadComplete();
            // An empty first load shows the tip in place; otherwise a short message is shown,
            // chosen by connectivity.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else {
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mRecyclerView.loadComplete();
            // A 403 logs the user out with this fragment's refer, and the usual error display
            // still runs after it.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else {
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Before a first load into an empty list, the swipe spinner is stopped, the list is
            // hidden and the tip is shown with whatever text it already holds.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Connectivity is checked first: offline shows the no-network text, and online shows the
     * income or expense empty message according to mType.
     */
    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isConnected(mActivity)) {
            if (mType == 0) {
                mEmptyTipView.setText(R.string.wallet_no_income_data);
            } else {
                mEmptyTipView.setText(R.string.wallet_no_out_data);
            }
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }
}
