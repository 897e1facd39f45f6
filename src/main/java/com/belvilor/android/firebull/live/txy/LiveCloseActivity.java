/*
 * Shows the end-of-live screen for a viewer: an optional notice dialog with a reason, the anchor
 * image, a follow button and a row of recommended live sessions. invoke packs the Live, the reason
 * and the broker flag into the intent, and initView reads them and binds the views. onCreate
 * closes the screen when no Live arrived; otherwise it runs initData and registers with
 * EventHandler until onDestroy. initData asks RecommendLiveTask for recommendations when both the
 * anchor uid and the lsid are set. The task's callbacks either fill RecommendLiveView or fall back
 * to an empty image with a prompt, and follow-state events for the same anchor keep the follow
 * button's label current.
 */
package com.belvilor.android.firebull.live.txy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.content.LiveContent;
import com.belvilor.android.firebull.live.txy.task.RecommendLiveTask;
import com.belvilor.android.firebull.live.txy.widget.RecommendLiveView;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 直播结束的页面
 */
public class LiveCloseActivity extends BaseActivity implements View.OnClickListener,
        RecommendLiveTask.GetRecommendLivesListener, AdapterView.OnItemClickListener,
        EventHandler.OnEventChangeListener {
    public ImageView mUserPicIv, mCloseIv,  mEmptyRecommLive;
    public RecommendLiveView mRecommendLiveView;
    public TextView mAttentionTv, mDescription;
    public Live live;
    public String mReason;
    public boolean isBroker;
    public LiveContent mLiveContent;
    /**
     * Intent extra keys shared by invoke and initView.
     */
    public static final String LIVE = "live";
    public static final String REASON = "reason";
    public static final String IS_BROKER = "isBroker";

    private void initData() {
        if (StringUtil.isNotNull(mReason)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("禁止通知");
            builder.setMessage(mReason);
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            if (mContext != null && !mContext.isFinishing()) {
                builder.create().show();
            }
        }
        if (live != null) {
            ImageLoaderUtil.loadImage(live.imageUrl, mUserPicIv);
        }

        // The follow button starts visible and is hidden only when the anchor is already followed.
        mAttentionTv.setVisibility(View.VISIBLE);
        if (live != null && live.anchor != null) {
            if (live.anchor.isFocus) {
                mAttentionTv.setVisibility(View.GONE);
            } else {
                mAttentionTv.setText("关注主播");
            }
        }

        // Without an anchor uid or lsid, no recommendation request is made and the empty view is
        // shown at once using imageUrl, whereas showNoLivesView later uses thumbnailUrl.
        if (live == null || live.anchor == null || !StringUtil.isNotNull(live.anchor.uid)
                || !StringUtil.isNotNull(live.lsid)) {
            mDescription.setText("没有主播撩啦，去看看视频吧");
            mRecommendLiveView.setVisibility(View.GONE);
            mEmptyRecommLive.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(live.imageUrl, mEmptyRecommLive);
        } else {
            // This activity is the listener, so the result arrives in onGetRecommendLivesSuccess
            // or onGetRecommendLivesFail.
            new RecommendLiveTask(mContext, live.anchor.uid, live.lsid, this)
                    .start(LiveContent.class);
        }
    }

    private void initView() {
        live = (Live) getIntent().getSerializableExtra(LIVE);
        mReason = getIntent().getStringExtra(REASON);
        // isBroker defaults to false when the extra is missing.
        isBroker = getIntent().getBooleanExtra(IS_BROKER, false);

        mAttentionTv = (TextView) findViewById(R.id.live_attention_anchor);
        mRecommendLiveView = (RecommendLiveView) findViewById(R.id.recommond_view);
        mDescription = (TextView) findViewById(R.id.live_close_description);
        mEmptyRecommLive = (ImageView) findViewById(R.id.empty_recomm_live);

        mUserPicIv = (ImageView) findViewById(R.id.live_portrait);
        mCloseIv = (ImageView)findViewById(R.id.iv_close);

        mRecommendLiveView.setRefer(getRefer(), this);

        mCloseIv.setOnClickListener(this);
        mAttentionTv.setOnClickListener(this);

        if (live == null) {
            mAttentionTv.setVisibility(View.GONE);
        }
    }

    public static void invoke(Context context, Live live, boolean isBroker, String reason) {
        Intent intent = new Intent(context, LiveCloseActivity.class);
        intent.putExtra(LIVE, live);
        intent.putExtra(REASON, reason);
        intent.putExtra(IS_BROKER, isBroker);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mAttentionTv) {
            if (live != null) {
                // The label is not changed here; onEventChange updates it when an event for this
                // anchor's follow state arrives.
                UserFollower.INSTANCE.doFollowAction(live.anchor, true, getRefer());
            }
        } else if (v == mCloseIv) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_live_close_view);

        initView();
        fullScreenWithText();

        // Returning here skips both initData and the EventHandler registration.
        if (live == null) {
            finish();
            return;
        }

        initData();

        // Paired with unRegist in onDestroy.
        EventHandler.INSTANCE.regist(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHandler.INSTANCE.unRegist(this);
    }

    @Override
    public String getRefer() {
        return "plive_end";
    }

    @Override
    public void onGetRecommendLivesFail() {
        showNoLivesView();
    }

    @Override
    public void onGetRecommendLivesSuccess(LiveContent liveContent) {
        // A null result, or one with no lives, is treated the same as a failed request.
        if (liveContent == null || CommonUtil.isEmpty(liveContent.lives)) {
            showNoLivesView();
        } else {
            // Kept so onItemClick can look up the tapped live by position.
            mLiveContent = liveContent;
            mRecommendLiveView.setVisibility(View.VISIBLE);
            mRecommendLiveView.setData(liveContent);
            mEmptyRecommLive.setVisibility(View.GONE);
        }
    }

    private void showNoLivesView() {
        mDescription.setText("没有主播撩啦，去看看视频吧");
        mRecommendLiveView.setVisibility(View.GONE);
        mEmptyRecommLive.setVisibility(View.VISIBLE);
        // Shared by the failure callback and the empty-result case. It reads live, which onCreate
        // guarantees is non-null before initData starts the request.
        ImageLoaderUtil.loadImage(live.thumbnailUrl, mEmptyRecommLive);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into mLiveContent.lives. The chosen live opens in
        // AvLiveActivity and this screen closes.
        if (mLiveContent != null && !CommonUtil.isEmpty(mLiveContent.lives)
                && mLiveContent.lives.get(position) != null) {
            AvLiveActivity.invoke(mContext, false, mLiveContent.lives.get(position), position);
            finish();
        }
    }

    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        switch (event.getWhat()) {
            // follow state of a user changed
            case 1001: {
                UserInfo user = (UserInfo) event.getObj();
                // Only an event for this anchor's uid applies. The local isFocus is copied from
                // the event's user before the label is switched between the followed and the
                // follow texts.
                if (live != null && live.anchor != null && live.anchor.uid != null
                        && user != null && live.anchor.uid.equals(user.uid)) {
                    live.anchor.isFocus = user.isFocus;
                    if (live.anchor.isFocus) {
                        mAttentionTv.setText(R.string.tab_btn_attended);
                    } else {
                        mAttentionTv.setText(R.string.live_like_anchor);
                    }
                }
                break;
            }
        }
    }
}
