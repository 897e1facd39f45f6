/*
 * Incoming PK invitation panel. showView(PkGame) fills in the inviting anchor's picture, name, id
 * and fan count, slides the panel in and starts a ten-second countdown in the label. The panel
 * closes itself when the countdown completes or when a ten-second delayed runnable fires,
 * whichever comes first, and hideView cancels both and resets the label. Refusing tells the server
 * and the live-room control and closes only on success. Accepting closes at once while the server
 * call is in flight, and the tv_empty view just closes.
 */
package com.belvilor.android.firebull.live.pk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.task.LivePkTask;
import com.belvilor.android.firebull.live.txy.control.LiveRoomControl;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ByPKView extends BasePKView implements View.OnClickListener {
    public TextView mUserNameTv;
    public TextView mUserIdTv;
    public TextView mFansCountTv;
    public TextView mRefuseTv;
    public TextView mChallengeTv;
    public TextView mAttentionCountTv;
    public ImageView mUserPicIv;
    public PkGame mPkGame;
    /**
     * Countdown subscription, null when no countdown is running; closeTime disposes and clears it.
     */
    public Disposable disposable;

    /**
     * Backup auto-hide posted for ten seconds; the getParent check makes it hide only while the
     * panel is still attached.
     */
    public Runnable mHideRunnable;

    public ByPKView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        inflate(getContext(), R.layout.dialog_by_pk, this);

        mViewInfoRl = (ViewGroup) findViewById(R.id.rl_view_info);
        mUserPicIv = (ImageView) findViewById(R.id.iv_user_pic);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mUserIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
        mFansCountTv = (TextView) findViewById(R.id.tv_user_location);
        mRefuseTv = (TextView) findViewById(R.id.tv_refuse);
        mChallengeTv = (TextView) findViewById(R.id.tv_challenge);
        mAttentionCountTv = (TextView) findViewById(R.id.tv_attention_count);

        mRefuseTv.setOnClickListener(this);
        mChallengeTv.setOnClickListener(this);
        findViewById(R.id.tv_empty).setOnClickListener(this);

        // The label starts at 10s, and closeTime restores that text, so every show begins from the
        // full count.
        mAttentionCountTv.setText(getContext().getString(R.string.pk_invitation_msg) + "（10s）");
        // A click listener makes the root clickable, so taps outside the buttons land here, match
        // no branch of onClick and do not reach views beneath.
        setOnClickListener(this);

        mHideRunnable = () -> {
            if (getParent() != null) {
                hideView();
            }
        };
    }

    public void showView(PkGame pkGame) {
        // mPkGame must be set before setAnchorValue and the click handlers read it; a null pkGame
        // or anchorInfo throws in setAnchorValue.
        mPkGame = pkGame;
        setAnchorValue();
        showView();

        // interval emits 0 to 9 once a second, and the map turns these into 9 down to 0, so the
        // label reads 9s after one second and 0s after ten; observeOn puts the text updates on the
        // main thread.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .take(10)
                .map(aLong -> 9 - aLong)
                .doOnComplete(this::hideView)
                .filter((Predicate<Long>) aLong -> {
                    boolean done = aLong >= 10;
                    if (done) {
                        closeTime();
                    }
                    return !done;
                })
                .subscribe((Consumer<Long>) aLong ->
                        mAttentionCountTv.setText(getContext().getString(R.string.pk_invitation_msg) + "（" + aLong + "s）"));

        postDelayed(mHideRunnable, 10000);
    }

    private void setAnchorValue() {
        ImageLoaderUtil.loadImage(mPkGame.anchorInfo.picAddress, mUserPicIv);
        mUserNameTv.setText(mPkGame.anchorInfo.nickName);
        // Both texts are format strings from the application resources, filled with the anchor's
        // id and fan count.
        mUserIdTv.setText(String.format(BullApplication.getInstance().getString(R.string.user_room_id), mPkGame.anchorInfo.huoNiuId));
        mFansCountTv.setText(String.format(BullApplication.getInstance().getString(R.string.user_pre_fans_count), mPkGame.anchorInfo.fansCount));
    }

    public void closeTime() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        if (mAttentionCountTv != null) {
            mAttentionCountTv.setText(getContext().getString(R.string.pk_invitation_msg) + "（10s）");
        }
        this.disposable = null;
    }

    @Override
    public void hideView() {
        // Cancels the pending auto-hides (the timer and the countdown's end) so neither can fire
        // after a manual close, nor close the next invitation early.
        removeCallbacks(mHideRunnable);
        closeTime();
        super.hideView();
    }

    @Override
    public void onClick(View v) {
        if (v == mRefuseTv) {
            // The panel stays open while the refusal is sent and closes only in onSuccess; an
            // error leaves it up and shows the message.
            new LivePkTask().pkRefused(
                    mPkGame.anchorInfo.lsid,
                    new LivePkTask.OnLivePkCallBack() {
                        @Override
                        public void onSuccess() {
                            LiveRoomControl.getInstance().refusePK(ByPKView.this.getContext(), mPkGame.anchorInfo.uid);
                            hideView();
                        }

                        @Override
                        public void onError(String message) {
                            UIUtils.INSTANCE.showShortMessage(mActivity, message);
                        }
                    });

            Analytics.getInstance().event("btncli", "type:refuse_pk");
        } else if (v == mChallengeTv) {
            // hideView runs right after the request is sent, not in the callback, so the panel
            // closes whatever the server answers; the result only shows as a toast.
            new LivePkTask().pkAccept(
                    mPkGame.anchorInfo.lsid,
                    new LivePkTask.OnLivePkCallBack() {
                        @Override
                        public void onSuccess() {
                            UIUtils.INSTANCE.showShortMessage(mActivity, "迎战成功");
                        }

                        @Override
                        public void onError(String message) {
                            UIUtils.INSTANCE.showShortMessage(mActivity, message);
                        }
                    });
            hideView();
            Analytics.getInstance().event("btncli", "type:accept_pk");
        } else if (v.getId() == R.id.tv_empty) {
            hideView();
        }
    }
}
