/*
 * Shows a paged list of members removed from a live session identified by lsid, either for the
 * current session (type 0) or permanently (any other type). getInstance stores type and lsid as
 * arguments, onCreate reads them back, and onAttach keeps the host, which must be a
 * LiveKickActivity. The first load, a pull-down and an OK result for request code 152 all start a
 * refresh, and scrolling to the end starts a load-more; each one runs as a LoadDataTask that holds
 * the fragment weakly. The last response is kept in mContent, whose lastPos tells whether more
 * pages exist and gives the start offset of the next one.
 */
package com.belvilor.android.firebull.live.txy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.UserContent;
import com.belvilor.android.firebull.live.txy.LiveKickActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;

public class LiveKickFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {
    public LiveKickActivity mActivity;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public BullRecyclerView mRecyclerView;
    public SimpleRecAdapter mAdapter;
    public TextView mEmptyTipView;
    /**
     * Latest response, replaced on each success even when empty or unsuccessful; a lastPos of -1
     * means no further page exists.
     */
    public UserContent mContent;
    /**
     * 0 selects the current-session list, and every other value selects the permanent list, both
     * in the request parameters and in the refer tag.
     */
    public int mType;
    public String lsid;

    /**
     * Type and lsid go into the arguments bundle so they survive re-creation of the fragment, and
     * onCreate reads them from there.
     */
    public static LiveKickFragment getInstance(int type, String lsid) {
        LiveKickFragment fragment = new LiveKickFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("lsid", lsid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public String getFragmentRefer() {
        if (mType == 0) {
            return "kick_current";
        } else {
            return "kick_forever";
        }
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipe_list_view);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        // The adapter view type and the refer tag both depend on mType, so onCreate must have
        // parsed the arguments before this runs.
        mAdapter = new SimpleRecAdapter(mActivity, mType == 0 ? 14 : 15, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        // The fragment receives onRefresh and onMore from the list.
        mRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Load-more is skipped before any response has arrived, after the server has marked the
        // last page with lastPos -1, or while the list is empty, so an empty refresh never starts
        // paging.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        // An empty list with a live connection is reported as no data; without a connection it is
        // reported as a network error.
        if (NetworkUtil.isConnected(mActivity)) {
            mEmptyTipView.setText(R.string.has_no_data);
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    // loadType: 1 refresh, 2 load more
    private void requestLoadData(int loadType) {
        new LoadDataTask(this, loadType).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if another activity type hosts the fragment, and
        // every task callback reads mActivity to check that the host is still alive.
        mActivity = (LiveKickActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
            lsid = bundle.getString("lsid");
        }
    }

    private static class LoadDataTask extends GsonRequestWrapper<UserContent> {
        public int mLoadType = 1;
        public WeakReference<LiveKickFragment> mWeak;

        public LoadDataTask(LiveKickFragment fragment, int loadType) {
            this.mLoadType = loadType;
            this.mWeak = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            LiveKickFragment fragment = mWeak.get();
            // A request that finishes after the fragment has been collected, or while its activity
            // is finishing, does nothing; each callback below repeats this check.
            if (fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                return;
            }
            // A refresh into an empty list stops the spinner and shows the tip view in place of
            // the list.
            if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                fragment.mSwipeRefreshLayout.setRefreshing(false);
                fragment.mRecyclerView.setVisibility(View.GONE);
                fragment.mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }

        public void start() {
            super.start(UserContent.class);
        }

        @Override
        public String generalUrl() {
            LiveKickFragment fragment = mWeak.get();
            if (fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                // Without a live fragment there are no parameters to build, so an empty string is
                // returned.
                return "";
            }
            ParamBuilder builder = new ParamBuilder();
            // Pages hold up to 30 entries. A refresh sends no start, while a load-more sends the
            // previous lastPos, so a stored lastPos of 30 is sent as start=30.
            builder.append("size", 30);
            builder.append("lsid", fragment.lsid);
            if (fragment.mType == 0) {
                builder.append("type", "only");
            } else {
                builder.append("type", "forever");
            }
            if (fragment.mContent != null && mLoadType != 1) {
                builder.append("start", fragment.mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().KICK_MEMBER_LIST);
        }

        @Override
        public void onError(int errorCode, VolleyError volleyError) {
            LiveKickFragment fragment = mWeak.get();
            if (fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                return;
            }
            // loadComplete ends the refresh or load-more state before the failure is reported.
            fragment.mRecyclerView.loadComplete();
            // Only a refresh that leaves nothing on screen replaces the list with the tip;
            // otherwise the existing rows stay and a toast reports the failure according to
            // connectivity.
            if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                fragment.setErrorTip();
            } else {
                if (NetworkUtil.isConnected(fragment.mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(fragment.mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(fragment.mActivity, R.string.no_net_error);
                }
            }
        }

        /**
         * Handled the same way as a network error.
         */
        @Override
        public void onAuthFailure(int errorCode) {
            LiveKickFragment fragment = mWeak.get();
            if (fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                return;
            }
            fragment.mRecyclerView.loadComplete();
            if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                fragment.setErrorTip();
            } else {
                if (NetworkUtil.isConnected(fragment.mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(fragment.mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(fragment.mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        public void onSuccess(UserContent content) {
            LiveKickFragment fragment = mWeak.get();
            if (fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                return;
            }
            // Stored before the checks, so the next onMore reads this newest lastPos even when the
            // page is empty.
            fragment.mContent = content;
            fragment.mRecyclerView.loadComplete();
            fragment.mEmptyTipView.setVisibility(View.GONE);
            if (fragment.mContent != null && fragment.mContent.success && !CommonUtil.isEmpty(fragment.mContent.userFaces)) {
                fragment.mRecyclerView.setVisibility(View.VISIBLE);
                // A refresh drops the old rows first, so startPos becomes 0 and the new page is
                // inserted from the top.
                if (mLoadType == 1) {
                    fragment.mAdapter.clean();
                    fragment.mAdapter.notifyAllChanged();
                }
                // For example, with 30 rows shown and 30 more arriving on load-more, rows 30 to 59
                // are reported as inserted.
                int startPos = fragment.mAdapter.getCount();
                fragment.mAdapter.addAll(fragment.mContent.userFaces);
                fragment.mAdapter.notifyRangeInserted(startPos, fragment.mContent.userFaces.size());
                // A lastPos of -1 tells the list that no further page exists.
                fragment.mRecyclerView.updateLoadMoreStatus(fragment.mContent.lastPos == -1);
            } else {
                // A successful refresh that returns nothing clears the old rows. An unsuccessful
                // one keeps them. The footer is hidden either way.
                if (mLoadType == 1 && fragment.mContent != null && fragment.mContent.success) {
                    fragment.mAdapter.clean();
                    fragment.mAdapter.notifyAllChanged();
                }
                // An empty list left after a refresh shows the no-data or no-network tip.
                if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                    fragment.setErrorTip();
                }
                fragment.mRecyclerView.setHideFooter();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // An OK result for this request code reloads the list from the first page.
            if (requestCode == 152) {
                requestLoadData(1);
            }
        }
    }
}
