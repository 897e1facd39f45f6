/*
 * Shows a dialog holding a paged, pull-to-refresh list of cards fetched from the live focus list
 * endpoint. show starts a refresh through the inner LoadDataTask, whose callbacks fill or extend
 * the shared SimpleRecAdapter and toggle the error text, while onMore requests further pages.
 * Paging state lives in mContent: each response replaces it, and its lastPos becomes the start
 * parameter of the next load-more, with -1 marking that no page follows. show and dismiss both do
 * nothing once the owning activity is finishing.
 */
package com.belvilor.android.firebull.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

public class LiveAttendAnchorDialog extends Dialog implements
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        BullRecyclerView.OnPullDownListener {

    public BaseActivity mContext;

    public SwipeRefreshLayout mRefreshLayout;
    public BullRecyclerView mListView;
    public ImageView mCloseIv;
    public SimpleRecAdapter mAdapter;
    public TextView mDataErrorTv;
    /**
     * Last response received; null until the first success, then overwritten by every success,
     * including an empty or null one.
     */
    public CardContent mContent;
    public LinearLayout mRootView;

    /**
     * Passed to the adapter and sent as the refer value of the analytics event in showDialog.
     */
    public String mRefer;

    public LiveAttendAnchorDialog(@NonNull BaseActivity context, String refer) {
        super(context, R.style.MyMiddleDialogStyle);
        mRefer = refer;
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.include_live_attend_anchor_view);
        initWindow();
        mRootView = (LinearLayout) findViewById(R.id.v_live_attend_root);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mDataErrorTv = (TextView) findViewById(R.id.tv_data_error);
        mAdapter = new SimpleRecAdapter(mContext, 18, mRefer);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mListView.setAdapter(mAdapter);
        registerListeners();
    }

    /**
     * Makes the window full width with content height and no decor padding; a touch outside the
     * window cancels the dialog.
     */
    private void initWindow() {
        Window window = this.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        this.setCanceledOnTouchOutside(true);
    }


    private void registerListeners() {
        mRootView.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);
    }

    @Override
    public void dismiss() {
        // Same guard as show: no window operation is made once the activity is finishing.
        if (mContext != null && !mContext.isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * One request per instance; the load type decides both the URL and whether results replace or
     * append to the rows.
     */
    private class LoadDataTask extends GsonRequestWrapper<CardContent> {

        // 1 = refresh, 2 = load more
        public int mLoadType = 2;

        public LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // 分页大小
            builder.append("size", 10);
            // A refresh, or a first load with no earlier response, sends only size; a load-more
            // after a response with lastPos 10 sends size 10 and start 10.
            if (mContent != null && mLoadType != 1) {
                builder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_FOCUS_LIST);
        }

        @Override
        public void onPreExecute() {
            // Only a refresh shows the spinner and hides the footer; a load-more leaves both as
            // they are.
            if (mLoadType == 1) {
                mRefreshLayout.setRefreshing(true);
                mListView.setHideFooter();
            }
        }

        @Override
        public void onAuthFailure(int code) {
            mListView.loadComplete();
            setEmptyView(mLoadType, true);
        }

        @Override
        public void onError(int code, VolleyError error) {
            mListView.loadComplete();
            setEmptyView(mLoadType, true);
        }

        @Override
        public void onSuccess(CardContent content) {
            // Stored before the checks, so a null body also clears mContent, and onMore then
            // starts no further pages until a refresh succeeds.
            mContent = content;
            mListView.loadComplete();
            if (mContent != null && !CommonUtil.isEmpty(mContent.cards)) {
                //有数据
                mDataErrorTv.setVisibility(View.GONE);
                if (mLoadType == 1) {
                    //刷新
                    mAdapter.setList(mContent.cards);
                } else {
                    //加载更多
                    mAdapter.addAll(mContent.cards);
                }
                mAdapter.notifyDataSetChanged();
                mListView.updateLoadMoreStatus(mContent.lastPos == -1);//标识是否还有可以选择的数据
            } else {
                if (mLoadType == 1) {//如果是刷新
                    setEmptyView(mLoadType, false);
                }
                // On an empty load-more the rows already shown stay; only the footer is hidden.
                mListView.setHideFooter();
            }
        }
    }

    /**
     * Clears the list and shows the error text, except on a load-more while rows are already
     * shown, which keeps those rows.
     */
    private void setEmptyView(int loadType, boolean isError) {
        mListView.setHideFooter();
        mListView.loadComplete();
        if (loadType != 1 && mAdapter.getCount() > 0) {
            return;
        }
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        mDataErrorTv.setVisibility(View.VISIBLE);
        // After clean() the count is 0, so a refresh always sets the text, while a load-more with
        // no rows shows the view with whatever text it already held.
        if (loadType == 1 && mAdapter.getCount() == 0) {
            if (isError) {
                mDataErrorTv.setText(mContext.getString(R.string.s_video_diamond_error));
            } else {
                mDataErrorTv.setText(R.string.live_attend_no_anchor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The root layout's listener only gets taps no child consumes, so tapping its bare area or
        // the close icon dismisses.
        if (v == mRootView || v == mCloseIv) {
            dismiss();
        }
    }


    @Override
    public void onMore() {
        // Needs at least one row and a last response whose lastPos is not -1; otherwise the pull
        // is ignored and no request starts.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (mContent != null && mContent.lastPos != -1) {
                new LoadDataTask(2).start(CardContent.class);
            }
        }
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(CardContent.class);
    }

    @Override
    public void show() {
        if (mContext != null && !mContext.isFinishing()) {
            super.show();
            // Every successful show requests the first page again, so reopening the dialog reloads
            // the list.
            new LoadDataTask(1).start(CardContent.class);
        }
    }

    public void showDialog() {
        Analytics.getInstance().event("btncli", "refer:" + mRefer, "type:" + "income");
        // Emptying the adapter before show keeps rows from an earlier opening off screen while the
        // new refresh runs.
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        show();
    }
}
