/*
 * Shows the task list screen. onCreate builds the list, status view and floating banner, then
 * fetches the tasks with LoadDataTask, whose callbacks fill the list, header, banner and the
 * shared mContent field. Every reload goes through requestLoadData: pull-down refresh, both
 * status-view retries and showTaskRewardView. Tapping a banner entry sends its OpContent to
 * openBanner, which picks a web page, a reader, an in-app screen or the game page by the entry's
 * type. The OAID arrives asynchronously during onCreate and is kept in mOAID for building the game
 * link.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.danikula.videocache.ProxyCacheUtils;
import com.fenneLin.views.YmConfig;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.TuiaAdUtil;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.OpContent;
import com.belvilor.android.firebull.content.TaskContent;
import com.belvilor.android.firebull.content.TaskExtraMsgContent;
import com.belvilor.android.firebull.imgloader.TaskGlideImageLoader;
import com.belvilor.android.firebull.live.view.TaskListHeaderView;
import com.belvilor.android.firebull.task.ReadedTask;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.extendview.TaskRewardView;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.MiitHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

public class TaskListActivity extends BaseTitleBarActivity implements View.OnClickListener,
        BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    public BullRecyclerView mListView;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadStatusView mStatusView;
    public TaskRewardView mTaskRewardView;
    public SimpleRecAdapter mAdapter;
    /**
     * Latest response from LoadDataTask.onSuccess, replaced on each successful load. The banner
     * click listener reads it at click time.
     */
    public TaskContent mContent;
    public TaskListHeaderView mTaskTopView;
    public Banner mBannerTaskOp;
    /**
     * Set by the MiitHelper callback in onCreate and null until that callback runs. String
     * concatenation then writes the text null into the hiphop_game URL and into its signing
     * string.
     */
    public String mOAID;

    /**
     * Looks up views in layer_task_list, so it must run after setContentView. The header view is
     * created here but is attached to the adapter only when a response carries opTop entries.
     */
    private void initView() {
        initTitleBar(1).setTitle(R.string.live_task).setWhiteStyle();
        mTaskTopView = new TaskListHeaderView(mContext);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mBannerTaskOp = (Banner) findViewById(R.id.banner_task_op);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mStatusView.setWhiteBackground();

        mAdapter = new SimpleRecAdapter(this, 25, getRefer());
        mListView.setAdapter(mAdapter);

        // Asks the shared AppAdUtil instance for task picture ads; nothing here reads the result.
        AppAdUtil.getInstance().getTaskPicADs();
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, TaskListActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Routes a tapped banner entry by its type, compared case-insensitively. A null entry or an
     * unknown type does nothing. The ad, game, hiphop_game and auction_redpack branches log an
     * opcli event with the entry id, and invite logs btncli instead.
     */
    private void openBanner(OpContent op) {
        if (op == null)
            return;
        Message message = null;
        if ("ad".equalsIgnoreCase(op.type)) {
            message = new Message();
            message.refer = "banner";
            message.title = op.showTitle;
            // Joins the common request parameters onto the entry's own adUrl.
            message.url = WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), op.adUrl);
            CommonWebviewActivity.invoke(mContext, message);
            Analytics.getInstance().event("opcli", "opid:" + op.id, "refer:" + getRefer());
        } else if ("juli".equalsIgnoreCase(op.type)) {
            YmConfig.setTitleBarColors(Color.WHITE, Color.BLACK);
            YmConfig.openReader(op.adUrl);
            // Registered after openReader. Each open callback posts a new ReadedTask, while close
            // does nothing.
            YmConfig.setNovelReadObserver(new YmConfig.MNovelReadObserver() {
                @Override
                public void open() {
                    //小说启动
                    new ReadedTask().post();
                }

                @Override
                public void close() {
                    //小说关闭
                }
            });
        } else if ("invite".equalsIgnoreCase(op.type)) {
            message = new Message();
            // Fills the current user's roomId into the invite URL format.
            message.url = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, Session.getInstance().getCurUserInfo().roomId);
            message.title = mContext.getString(R.string.task_invite_friend);
            message.refer = "invite_top";
            message.source = getRefer();
            CommonWebviewActivity.invoke(mContext, message);
            Analytics.getInstance().event("btncli", "type:invite_top", "refer:" + mContext.getRefer());
        } else if ("game".equalsIgnoreCase(op.type)) {
            message = new Message();
            message.refer = "banner_game";
            message.title = op.showTitle;
            // Adds the user id and an app_token, which is the MD5 of the uid joined to a fixed
            // suffix. A page that checks the token must use the same suffix.
            String url = WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), op.adUrl) + "&app_uid=" + Session.getInstance().getCurUserInfo().uid
                    + "&app_token=";
            message.url = url + ProxyCacheUtils.computeMD5(Session.getInstance().getCurUserInfo().uid + "YOUR_GAME_TOKEN_SECRET");
            CommonWebviewActivity.invoke(TaskListActivity.this, message);
            Analytics.getInstance().event("opcli", "opid:" + op.id, "refer:" + getRefer());
        } else if ("hiphop_game".equalsIgnoreCase(op.type)) {
            message = new Message();
            // The base URL comes from the flag_third_ad_url preference. Its empty default would
            // give a URL that starts with the query string.
            String adUrl = PrefsUtil.getCommonStringPrefs("flag_third_ad_url", "");
            String did = DeviceUtil.getDeviceId();
            String app_uid = Session.getInstance().getCurUserInfo().uid;
            // Concatenates, in order: a fixed app id, device id, OAID, SDK level, the literal 2
            // that matches ptype=2, the user id and a fixed key. The MD5 of this string is sent as
            // keycode, so any change to these URL parameters needs the same change here.
            String gmkey = "YOUR_GAME_APP_ID" + did + mOAID + Build.VERSION.SDK_INT + "2" + app_uid + "YOUR_GAME_APP_KEY";
            String keycode = ProxyCacheUtils.computeMD5(gmkey);
            message.url = adUrl + "?ptype=2" + "&deviceid=" + did + "&androidosv=" + Build.VERSION.SDK_INT + "&appid=YOUR_GAME_APP_ID&msaoaid=" + mOAID + "&appsign=" + app_uid + "&keycode=" + keycode;
            message.title = mContext.getResources().getString(R.string.app_my_game);
            message.refer = "mine_game";
            ThirdWebViewActivity.invoke(mContext, message);
            Analytics.getInstance().event("opcli", "opid:" + op.id, "refer:" + getRefer());
        } else if ("auction_redpack".equalsIgnoreCase(op.type)) {
            AuctionRedenvelopeActivity.invoke(mContext);
            Analytics.getInstance().event("opcli", "opid:" + op.id, "refer:" + getRefer());
        }
    }

    private void registListener() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * While the reward view is shown, back only hides it and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        if (mTaskRewardView != null && mTaskRewardView.isShow()) {
            mTaskRewardView.hideView();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Order matters: the layout is set before initView, and initView runs before registListener
     * and requestLoadData, which use the views it assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_task_list);
        // The OAID lookup is asynchronous, and the callback only stores the value.
        new MiitHelper().getDeviceIds(this, (isSupport, oaid) -> {
            mOAID = oaid;
        });
        TuiaAdUtil.showEggAd(this);
        initView();
        registListener();
        requestLoadData();

        // Logs the encourage-ad source from the shared ad config.
        Log.i("=======", String.format("广告类型: %s", AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd.source));
    }

    /**
     * Both status-view retry callbacks reissue the full request.
     */
    @Override
    public void onEmptyError() {
        requestLoadData();
    }

    @Override
    public void onError() {
        requestLoadData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Load-more does nothing, so the list is never paged.
     */
    @Override
    public void onMore() {

    }

    /**
     * Pull-down reloads the whole list instead of appending to it.
     */
    @Override
    public void onRefresh() {
        requestLoadData();
    }

    /**
     * Forwards pause and resume to the header view, which initView has created by then.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTaskTopView != null)
            mTaskTopView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTaskTopView != null)
            mTaskTopView.onResume();
    }

    /**
     * Fixed refer tag used for analytics and for every status-view call on this screen.
     */
    @Override
    public String getRefer() {
        return "task_center";
    }

    /**
     * Builds a new LoadDataTask on each call and passes TaskContent as the response type.
     */
    public void requestLoadData() {
        LoadDataTask task = new LoadDataTask();
        task.start(TaskContent.class);
    }

    //刷新任务并显示奖励
    public void showTaskRewardView(TaskExtraMsgContent mTaskExtraMsgContent) {
        requestLoadData();
        if (mTaskRewardView == null)
            mTaskRewardView = new TaskRewardView(mContext);
        mTaskRewardView.showTaskRewardView(mTaskExtraMsgContent);

    }

    /**
     * Request for the task list. Its callbacks update the activity's list, status view, banner and
     * mContent.
     */
    private class LoadDataTask extends GsonRequestWrapper<TaskContent> {
        @Override
        public void onPreExecute() {
            if (CommonUtil.isEmpty(mAdapter.getList())) {
                mStatusView.setStatus(0, getRefer());
            }
            mListView.setHideFooter();
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_APPTASKS);
        }

        @Override
        public void onSuccess(TaskContent content) {
            mContent = content;
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            if (mContent == null || CommonUtil.isEmpty(mContent.tasks)) {
                setEmptyView();
                return;
            }
            // The banner appears only when opFloat has entries and is hidden otherwise.
            if (!CommonUtil.isEmpty(mContent.opFloat)) {
                mBannerTaskOp.setVisibility(View.VISIBLE);
                mBannerTaskOp.setImageLoader(new TaskGlideImageLoader());
                mBannerTaskOp.setImages(mContent.opFloat);
                mBannerTaskOp.setOffscreenPageLimit(4);
                // position indexes mContent.opFloat as read when the tap happens.
                mBannerTaskOp.setOnBannerListener((OnBannerListener) position -> {
                    OpContent op = mContent.opFloat.get(position);
                    openBanner(op);
                });
                mBannerTaskOp.start();
            } else {
                mBannerTaskOp.setVisibility(View.GONE);
            }
            // content and mContent are the same object here.
            if (!CommonUtil.isEmpty(content.opTop)) {
                mTaskTopView.setData(content.opTop, content.userActivity);
                mAdapter.addHeaderView(mTaskTopView);
            }
            mAdapter.setList(mContent.tasks);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(TaskListActivity.this) ? 1
                        : 2, getRefer());
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(TaskListActivity.this) ? 1
                        : 2, getRefer());
            }
        }

        /**
         * Shows status 1 only when the adapter holds nothing.
         */
        private void setEmptyView() {
            mListView.setHideFooter();
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }
    }
}
