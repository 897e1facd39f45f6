/*
 * Shows one of three team-task lists, picked by the "type" argument: 0 gives "task_mine" with
 * STATUS_GET, 1 gives "task_get" with STATUS_UNGET, and any other value gives "task_his" with
 * STATUS_EXPIRES. LoadDataTask fetches pages of 30. Load type 1 rebuilds the list from the start,
 * and load type 2 appends from mContent.lastPos, where -1 means there are no more pages. mContent
 * keeps the latest list response, and paging, the point check before claiming and the claim result
 * all read or update it. In list 1, tapping a row claims that task. In the other lists, a tap
 * opens a detail dialog. The point counter opens a dialog that leads to the exchange view, and
 * back presses close that view first.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.ProgressDialog;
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
import com.belvilor.android.firebull.content.OreTeamTaskContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.dialog.OreTeamTaskDetailDialog;
import com.belvilor.android.firebull.model.OreTeamTask;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.extendview.ExchangeHotCardView;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Handles pull-to-refresh and load-more from the recycler view, row taps from the adapter, and
 * clicks on the point counter.
 */
public class OreTeamTaskFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener, AbsRecCardAdapter.OnItemClickListener<OreTeamTask>, View.OnClickListener {

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public BullRecyclerView mRecyclerView;
    public SimpleRecAdapter mAdapter;
    /**
     * Holds the last list response, or null before the first success or after a null one; its
     * amount is also rewritten by a successful claim.
     */
    public OreTeamTaskContent mContent;
    public TextView mEmptyTipView;
    public TextView mTalentCountTv;
    public ExchangeHotCardView mExchangeView;
    public UserInfo mUserInfo;

    /**
     * Set from the "type" argument in onCreate; it defaults to 0 when there are no arguments.
     */
    public int mType;


    public OreTeamTaskFragment() {
    }

    /**
     * Stores the type in the arguments Bundle, so onCreate can read it back after the framework
     * recreates the fragment.
     */
    public static OreTeamTaskFragment getInstance(int type) {
        OreTeamTaskFragment fragment = new OreTeamTaskFragment();
        Bundle data = new Bundle();
        data.putInt("type", type);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ore_team_task_list;
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mAdapter = new SimpleRecAdapter(mActivity, 39, getFragmentRefer());
        mEmptyTipView = mRootView.findViewById(R.id.tv_empty_tip);
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_10, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mTalentCountTv = mRootView.findViewById(R.id.tv_talent_count);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
        mTalentCountTv.setOnClickListener(this);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mType = bundle.getInt("type");
        }
        // Read once here, so a user who logs in later is not picked up and requestLoadData keeps
        // returning early.
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    /**
     * The int is a load type, not the list type: 1 reloads from the first page, and 2 requests the
     * page after mContent.lastPos. Nothing is sent while there is no session user.
     */
    private void requestLoadData(int type) {
        if (null == mUserInfo) {
            return;
        }
        new LoadDataTask(type).start();
    }


    /**
     * Paging needs a previous response that still has more pages (lastPos is not -1) and at least
     * one row already shown.
     */
    @Override
    public void onMore() {
        if (null == mContent || mContent.lastPos == -1 || mAdapter.getCount() <= 0) {
            return;
        }
        requestLoadData(2);
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    /**
     * While the exchange view is showing, back only hides it and returns false instead of falling
     * through to the base handling.
     */
    @Override
    public boolean onBackPressed() {
        if (null != mExchangeView && mExchangeView.isShowing()) {
            mExchangeView.hideView();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public String getFragmentRefer() {
        if (mType == 0) {
            return "task_mine";
        } else if (1 == mType) {
            return "task_get";
        } else {
            return "task_his";
        }
    }


    @Override
    public void onItemClick(OreTeamTask data, int pos) {
        if (mType == 1) {
            // The cost is compared with the points from the latest list or claim response; for
            // example, needPoint 5 against amount 3 shows the shortage message and sends nothing.
            if (null == mContent || data.needPoint > mContent.amount) {
                UIUtils.INSTANCE.showShortMessage(mActivity, "伯乐点数不足");
                return;
            }
            getTask(data.taskId, pos);
        } else {
            new OreTeamTaskDetailDialog(mActivity, getFragmentRefer()).showDialog(data);
        }
    }

    /**
     * Replaces the list with the tip text and picks the message from connectivity: the no-data
     * text when online, the no-network text when offline.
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
     * pos must still index the same row when the reply arrives, because a successful claim
     * overwrites that slot in place.
     */
    private void getTask(String taskId, int pos) {
        ProgressDialog progressDialog = MProgressDialog.dialog(mActivity, "领取中...");
        new GsonRequestWrapper<OreTeamTaskContent>() {

            @Override
            public String generalUrl() {
                ParamBuilder paramBuilder = new ParamBuilder();
                paramBuilder.append("taskId", taskId);
                return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().ORE_TEAM_TASK_GET_URL);
            }

            @Override
            public void onSuccess(OreTeamTaskContent data) {
                // The dialog is dismissed only while the activity is alive, since dismissing after
                // it has finished would touch a dead window.
                if (!mActivity.isFinishing()) {
                    progressDialog.dismiss();
                }
                // A claim only counts when the reply is non-null, successful and carries at least
                // one task; its first task becomes the new row and its amount the new balance.
                if (null != data && data.success && !CommonUtil.isEmpty(data.taskTeamInfoList)) {
                    mContent.amount = data.amount;
                    mTalentCountTv.setText(String.format("我的伯乐点数：%1$s", data.amount));
                    mAdapter.getList().set(pos, data.taskTeamInfoList.get(0));
                    mAdapter.notifyChanged(pos);
                    UIUtils.INSTANCE.showShortMessage(mActivity, "任务领取成功!");
                } else {
                    // Uses the server's message when there is one, and the generic retry text when
                    // the reply is null or its msg is empty.
                    String msg = data == null || StringUtil.isNull(data.msg) ? "任务领取失败,请重试" : data.msg;
                    UIUtils.INSTANCE.showShortMessage(mActivity, msg);
                }
            }

            @Override
            public void onAuthFailure(int statusCode) {
                if (!mActivity.isFinishing()) {
                    progressDialog.dismiss();
                }
                UIUtils.INSTANCE.showShortMessage(mActivity, "任务领取失败,请重试");
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                if (!mActivity.isFinishing()) {
                    progressDialog.dismiss();
                }
                UIUtils.INSTANCE.showShortMessage(mActivity, "任务领取失败,请重试");
            }
        }.start(OreTeamTaskContent.class);
    }

    @Override
    public void onClick(View v) {
        CommonDialog commonDialog = new CommonDialog(mActivity);
        commonDialog.setMessage(mActivity.getString(R.string.s_task_talent_tip));
        // The confirm button closes the dialog only if the activity is still running, but it opens
        // the exchange view in both cases.
        commonDialog.setPositiveListener("立即兑换", view -> {
            if (null != mActivity && !mActivity.isFinishing()) {
                commonDialog.hideDialog();
            }
            showHotCardView();
        });
        commonDialog.showDialog();
    }

    private void showHotCardView() {
        // The exchange view is built on first use and reused afterwards, so onBackPressed can find
        // it and hide it.
        if (null == mExchangeView) {
            mExchangeView = new ExchangeHotCardView(mActivity);
        }
        mExchangeView.showView();
    }

    /**
     * Runs one list request. mLoadType decides whether the reply replaces the current rows (1) or
     * is appended to them (2).
     */
    private class LoadDataTask extends GsonRequestWrapper<OreTeamTaskContent> {

        public int mLoadType;

        private LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        public void onPreExecute() {
            // The full-screen loading state appears only for a first-page load into an empty list;
            // a refresh over existing rows keeps them visible.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 30);
            if (mType == 0) {
                paramBuilder.append("status", OreTeamTask.STATUS_GET);
            } else if (1 == mType) {
                paramBuilder.append("status", OreTeamTask.STATUS_UNGET);
            } else {
                paramBuilder.append("status", OreTeamTask.STATUS_EXPIRES);
            }
            // A first-page load leaves out "start" even when mContent exists, so a refresh always
            // begins at the top.
            if (null != mContent && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().ORE_TEAM_TASK_URL);
        }

        @Override
        public void onAuthFailure(int statusCode) {
            mRecyclerView.loadComplete();

            // A 403 logs the user out. The error display below still runs afterwards.
            if (statusCode == 403) {
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            // With nothing on screen, a failed first-page load fills the screen with the tip;
            // otherwise rows stay, and a toast says whether the device is offline or the service
            // failed.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else if (!NetworkUtil.isConnected(mActivity)) {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
            } else {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
            }

        }

        @Override
        public void onError(int statusCode, VolleyError error) {
            mRecyclerView.loadComplete();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else if (!NetworkUtil.isConnected(mActivity)) {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
            } else {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
            }
        }

        @Override
        public void onSuccess(OreTeamTaskContent data) {
            // mContent is replaced before any check, so a null or failed reply also resets paging,
            // and onMore stops until a later load succeeds.
            mContent = data;
            mRecyclerView.loadComplete();
            // The tip is hidden first, and setErrorTip shows it again below if the list ends up
            // empty.
            mEmptyTipView.setVisibility(View.GONE);
            if (null == mContent || !mContent.success || CommonUtil.isEmpty(mContent.taskTeamInfoList)) {
                if (mLoadType == 1) {
                    if (null != mContent && mContent.success) {
                        // Only a successful empty reply clears old rows; a failed reply on refresh
                        // leaves the current rows in place.
                        mAdapter.clean();
                        mAdapter.notifyAllChanged();
                    }
                    if (mAdapter.getCount() == 0) {
                        setErrorTip();
                    }
                    // The point counter appears only in list 1, and even an empty reply updates it
                    // with that reply's amount.
                    if (1 == mType && null != mContent) {
                        mTalentCountTv.setVisibility(View.VISIBLE);
                        mTalentCountTv.setText(String.format("我的伯乐点数：%1$s", mContent.amount));
                    }

                }
                mRecyclerView.setHideFooter();
                return;
            }
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mLoadType == 1) {
                if (1 == mType) {
                    mTalentCountTv.setVisibility(View.VISIBLE);
                    mTalentCountTv.setText(String.format("我的伯乐点数：%1$s", mContent.amount));
                }
                mAdapter.clean();
                mAdapter.notifyAllChanged();
            }
            // New rows are appended after the existing ones; for example, 30 rows plus a page of
            // 30 gives notifyRangeInserted(30, 30).
            int startPos = mAdapter.getCount();
            mAdapter.addAll(mContent.taskTeamInfoList);
            mAdapter.notifyRangeInserted(startPos, mContent.taskTeamInfoList.size());

            // lastPos -1 tells the recycler view there is nothing more to load.
            mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
        }

        /**
         * Binds the response type, so callers can start the task without passing the class.
         */
        public void start() {
            start(OreTeamTaskContent.class);
        }

    }
}
