/*
 * Shows a dialog listing the detail rows of one ore team task, paged through the inner
 * LoadDataTask against the task detail endpoint. showDialog stores the task, writes its name into
 * the header, shows the dialog and starts a refresh; the list's load-more callback, onRefresh and
 * a tap on the error text start further requests. Each response replaces mOreTaskContent, whose
 * lastPos becomes the start of the next load-more. Refreshes replace the adapter's rows and notify
 * all changes, while load-mores append and notify only the inserted range.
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
import com.belvilor.android.firebull.content.OreTaskDetailContent;
import com.belvilor.android.firebull.model.OreTeamTask;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

public class OreTeamTaskDetailDialog extends Dialog implements
        View.OnClickListener, BullRecyclerView.OnPullDownListener {

    public BaseActivity mContext;

    public LinearLayout mRootView;
    public ImageView mCloseIv;
    public TextView mOreTaskContentTv;
    public SwipeRefreshLayout mTaskRefreshLayout;
    public BullRecyclerView mTaskDetailListView;
    public SimpleRecAdapter mTaskAdapter;

    public TextView mTaskDataErrorTv;
    public String mRefer;

    public OreTaskDetailContent mOreTaskContent;
    /**
     * Its recordId goes into every request, so it must be set by showDialog before any load runs;
     * generalUrl reads it without a null check.
     */
    public OreTeamTask mOreTeamTask;

    public OreTeamTaskDetailDialog(@NonNull BaseActivity context, String refer) {
        super(context, R.style.MyMiddleDialogStyle);
        mRefer = refer;
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.include_ore_team_task_detail_dialog);
        initWindow();
        mRootView = (LinearLayout) findViewById(R.id.v_root);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mOreTaskContentTv = (TextView) findViewById(R.id.tv_ore_task_content);
        mTaskRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_task_refresh_layout);
        mTaskDetailListView = (BullRecyclerView) findViewById(R.id.v_task_detail_list);
        mTaskAdapter = new SimpleRecAdapter(mContext, 40, mRefer);
        mTaskDetailListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_10, 0, 0);
        mTaskDetailListView.setSwipeRefreshLayout(mTaskRefreshLayout);
        mTaskDetailListView.setAdapter(mTaskAdapter);
        mTaskDataErrorTv = (TextView) findViewById(R.id.tv_task_detail_data_error);
        mTaskDetailListView.setOnLoadMoreListener(this);
        registerListeners();
    }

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
        // The error text also works as a retry button that starts a refresh.
        mTaskDataErrorTv.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // No window operation is made once the activity is finishing.
        if (mContext != null && !mContext.isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRootView || v == mCloseIv) {
            dismiss();
        } else if (v == mTaskDataErrorTv) {
            new LoadDataTask(1).start(OreTaskDetailContent.class);
        }
    }

    @Override
    public void onMore() {
        // Starts a load-more on every call; start comes from the last response, or is left out
        // when none exists yet.
        new LoadDataTask(2).start(OreTaskDetailContent.class);
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(OreTaskDetailContent.class);
    }

    @Override
    public void show() {
        // Only shows the window; loading is started by showDialog, so calling show alone leaves
        // the list as it was.
        if (mContext != null && !mContext.isFinishing()) {
            super.show();
        }
    }

    public void showDialog(OreTeamTask oreTask) {
        mOreTeamTask = oreTask;
        // oreTask must be non-null, as its taskName is read at once.
        mOreTaskContentTv.setText(String.format("任务内容:%1$s", mOreTeamTask.taskName));
        show();
        new LoadDataTask(1).start(OreTaskDetailContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<OreTaskDetailContent> {

        // 1 = refresh, 2 = load more
        public int mLoadType;

        private LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // 分页大小
            builder.append("size", 30);
            if (mOreTaskContent != null && mLoadType != 1) {
                builder.append("start", mOreTaskContent.lastPos);
            }
            // Sent on every request, refresh or load-more, so all pages belong to the same task.
            builder.append("recordId", mOreTeamTask.recordId);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().ORE_TEAM_TASK_DETAIL_URL);
        }

        @Override
        public void onPreExecute() {
            if (mLoadType == 1) {
                // Only a refresh shows the spinner and hides the footer; a load-more leaves both
                // as they are.
                mTaskRefreshLayout.setRefreshing(true);
                mTaskDetailListView.setHideFooter();
            }
        }

        @Override
        public void onAuthFailure(int code) {
            mTaskDetailListView.loadComplete();
            // Errors and auth failures both pass false, which selects the error message; only an
            // empty refresh passes true for the no-data message.
            setEmptyView(false);
        }

        @Override
        public void onError(int code, VolleyError error) {
            mTaskDetailListView.loadComplete();
            setEmptyView(false);
        }

        /**
         * Shared by failures and empty refreshes; on a load-more it only hides the footer and ends
         * loading, leaving rows and error text as they are.
         */
        private void setEmptyView(boolean needTip) {
            mTaskDetailListView.setHideFooter();
            mTaskDetailListView.loadComplete();
            if (mLoadType == 1) {
                mTaskAdapter.clean();
                mTaskAdapter.notifyDataSetChanged();
                mTaskDataErrorTv.setVisibility(View.VISIBLE);
            }
            // On a refresh clean() has just made the count 0, so only a refresh sets the text; a
            // failed load-more keeps the rows already loaded.
            if (mLoadType == 1 && mTaskAdapter.getCount() == 0) {
                if (needTip) {
                    mTaskDataErrorTv.setText(mContext.getString(R.string.has_no_data));
                } else {
                    mTaskDataErrorTv.setText(mContext.getString(R.string.s_video_diamond_error));
                }
            }

        }

        @Override
        public void onSuccess(OreTaskDetailContent content) {
            // Stored even when null or empty, so the next load-more after such a response omits
            // start.
            mOreTaskContent = content;
            mTaskDetailListView.loadComplete();
            if (mOreTaskContent != null && !CommonUtil.isEmpty(mOreTaskContent.taskTeamDetailList)) {
                mTaskDataErrorTv.setVisibility(View.GONE);
                if (mLoadType == 1) {//如果是刷新
                    mTaskAdapter.setList(mOreTaskContent.taskTeamDetailList);
                    // A refresh may change every row, so the whole list is redrawn rather than a
                    // range.
                    mTaskAdapter.notifyAllChanged();
                } else {
                    // The count taken before addAll marks where the new rows begin; with 30 rows
                    // shown and 30 received, 30 items are reported inserted from position 30.
                    int primitivePosition = mTaskAdapter.getCount();
                    mTaskAdapter.addAll(mOreTaskContent.taskTeamDetailList);
                    mTaskAdapter.notifyRangeInserted(primitivePosition, mOreTaskContent.taskTeamDetailList.size());
                }
                // A lastPos of -1 passes true, telling the list that no page follows.
                mTaskDetailListView.updateLoadMoreStatus(mOreTaskContent.lastPos == -1);
            } else {
                // An empty load-more keeps the current rows and just hides the footer.
                if (mLoadType == 1) {//如果是刷新
                    setEmptyView(true);
                }
                mTaskDetailListView.setHideFooter();
            }
        }
    }

}
