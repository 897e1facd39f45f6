/*
 * Shows the summary after a live session ends: an optional notice dialog with a reason, the viewer
 * count, duration, ticket and flame totals, a cover image, and a link to the income screen. invoke
 * packs a Live and the reason into the intent. initView reads them back and binds the views.
 * onCreate runs initData only when a Live arrived and closes the screen otherwise. Tapping the
 * income link opens LiveIncomeActivity for the session's lsid, and both that link and the close
 * icon finish this screen.
 */
package com.belvilor.android.firebull.live.txy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class AvLiveCloseActivity extends BaseTitleBarActivity implements View.OnClickListener {

    public ImageView mLivePortrait, mCloseIv;

    public TextView mIncomeTv;
    public TextView mLiveViewerCount, mLiveDurationTv;
    public TextView mFireTicketCountTv, mFireFlameCountTv;

    public Live live;
    public String mReason;

    private void initData() {
        if (StringUtil.isNotNull(mReason)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("禁止通知");
            builder.setMessage(mReason);
            builder.setNegativeButton("关闭", (dialog, which) -> dialog.cancel());

            // The dialog is shown only while the activity is alive, because showing it on a
            // finishing activity can fail with a bad window token.
            if (mContext != null && !mContext.isFinishing()) {
                builder.create().show();
            }
        }

        if (live != null) {
            mLiveViewerCount.setText(CommonUtil.getFilterCount(live.peopleAmount));
            // Duration prefers endTime minus startTime. If that is not positive, it falls back to
            // the time elapsed since startTime, and to 0 if that is not positive either. Example:
            // startTime 1000 and endTime 0 give -1000, so at a current time of 61000 the shown
            // value is 60000.
            mLiveDurationTv.setText(StringUtil.generateTime(live.endTime - live.startTime > 0 ? live.endTime - live.startTime : System.currentTimeMillis() - live.startTime > 0 ?
                    System.currentTimeMillis() - live.startTime : 0));

            mFireTicketCountTv.setText(CommonUtil.getFilterCount(live.ticketAmount));
            mFireFlameCountTv.setText(CommonUtil.getFilterCount(live.fireAmount));

            // imageUrl wins over thumbnailUrl; with neither set, the portrait keeps whatever the
            // layout gave it.
            if (StringUtil.isNotNull(live.imageUrl)) {
                ImageLoaderUtil.loadImage(live.imageUrl, mLivePortrait);
            } else if (StringUtil.isNotNull(live.thumbnailUrl)) {
                ImageLoaderUtil.loadImage(live.thumbnailUrl, mLivePortrait);
            }

            // fbAmount counts toward showing the income link even though this screen has no
            // counter for it.
            if (live.ticketAmount > 0 || live.fireAmount > 0 || live.fbAmount > 0) {
                mIncomeTv.setVisibility(View.VISIBLE);
            } else {
                mIncomeTv.setVisibility(View.GONE);
            }

        }
    }

    private void initView() {
        // Extras are read here, so initView must run before the null check in onCreate and before
        // initData.
        live = (Live) getIntent().getSerializableExtra("extra_live");
        mReason = getIntent().getStringExtra("reason");

        mLivePortrait = (ImageView) findViewById(R.id.live_portrait);
        mIncomeTv = (TextView) findViewById(R.id.tv_income_info);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mLiveViewerCount = (TextView) findViewById(R.id.live_viewer_count);
        mLiveDurationTv = (TextView) findViewById(R.id.live_duration);

        mFireFlameCountTv = (TextView) findViewById(R.id.tv_fire_flame_count);
        mFireTicketCountTv = (TextView) findViewById(R.id.tv_fire_ticket_count);

        mCloseIv.setOnClickListener(this);
        mIncomeTv.setOnClickListener(this);
    }

    public static void invoke(Context context, Live live, String reason) {
        Intent intent = new Intent(context, AvLiveCloseActivity.class);
        intent.putExtra("extra_live", live);
        intent.putExtra("reason", reason);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mIncomeTv) {
            if (live != null) {
                LiveIncomeActivity.invoke(mContext, live.lsid);
            }
            finish();
        } else if (v == mCloseIv) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_close_activity);

        initView();
        fullScreenWithText();

        if (live == null) {
            finish();
            return;
        }

        initData();

    }

    @Override
    public String getRefer() {
        return "plive_end";
    }

}
