/*
 * Waiting panel shown after a random PK request. showView(Live) slides it in, restarts the two
 * image animations and runs a ten-second countdown in mTimeTv. When the countdown reaches zero,
 * closeTime stops it, resets the text to 10s, clears both animations and shows the match-failed
 * toast. A broadcast of the base close action hides the panel before that.
 */
package com.belvilor.android.firebull.live.pk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.store.model.Live;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CreatPKTimeView extends BasePKView implements View.OnClickListener {

    public ImageView mCreatPkTimeIv1;
    public ImageView mCreatPkTimeIv2;
    public TextView mTimeTv;
    public Animation anim1;
    public Animation anim2;

    public Disposable disposable;

    public CreatPKTimeView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        inflate(getContext(), R.layout.view_creat_pk_time, this);

        mViewInfoRl = (ViewGroup) findViewById(R.id.rl_view_info);
        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        mCreatPkTimeIv1 = (ImageView) findViewById(R.id.iv_creat_pk_time1);
        mCreatPkTimeIv2 = (ImageView) findViewById(R.id.iv_creat_pk_time2);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.creat_pk_time1);
        mCreatPkTimeIv1.startAnimation(anim1);
        anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.creat_pk_time2);
        mCreatPkTimeIv2.startAnimation(anim2);

        findViewById(R.id.tv_empty).setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void showView(Live live) {
        super.showView(live);
        // This runs after the base showView, so the receiver is registered and the slide-in has
        // started before the countdown begins.
        startTime();
    }

    @Override
    public void hideView() {
        super.hideView();
        // Hidden before its time (a match closes it), the countdown ends without "匹配失败".
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /** 10s计时开始 */
    public void startTime() {
        if (mCreatPkTimeIv1 != null) {
            // The animations are started again on every show because closeTime clears them.
            mCreatPkTimeIv1.startAnimation(anim1);
        }
        if (mCreatPkTimeIv2 != null) {
            mCreatPkTimeIv2.startAnimation(anim2);
        }
        // interval ticks 0 to 9 become 9 down to 0. Values 9 through 1 show as 9s to 1s, and the 0
        // tick is filtered out and ends the match through closeTime instead.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .take(10)
                .map(aLong -> 9 - aLong)
                .doOnComplete(this::hideView)
                .filter((Predicate<Long>) aLong -> {
                    boolean done = aLong <= 0;
                    if (done) {
                        closeTime();
                    }
                    return !done;
                })
                .subscribe((Consumer<Long>) aLong -> {
                    mTimeTv.setText(aLong + "s");
                });
    }

    //10s计时结束
    public void closeTime() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        if (mTimeTv != null) {
            // Restores the starting text, so a later startTime counts down from 10s.
            mTimeTv.setText("10s");
        }
        if (mCreatPkTimeIv1 != null) {
            mCreatPkTimeIv1.clearAnimation();
        }
        if (mCreatPkTimeIv2 != null) {
            mCreatPkTimeIv2.clearAnimation();
        }
        // Nulling the field makes hideView skip its dispose once the countdown has ended on its
        // own.
        this.disposable = null;
        UIUtils.INSTANCE.showShortMessage(getContext(), "匹配失败");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_empty) {
            hideView();
        }
    }
}
