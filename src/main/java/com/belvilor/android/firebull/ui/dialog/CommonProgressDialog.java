package com.belvilor.android.firebull.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.firebull.R;

/**
 * A small non-cancelable dialog with a title, a horizontal progress bar and the percentage, for
 * long jobs (video compiling, site video parsing and download). Progress may be set from any
 * thread.
 */
public class CommonProgressDialog extends Dialog {

    private final TextView mTitleTv;
    private final ProgressBar mProgressBar;
    private final TextView mPercentTv;
    private final Context mOwner;
    private int mMax = 100;

    public CommonProgressDialog(Context context) {
        super(context, R.style.dialog_style);
        mOwner = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);

        mTitleTv = new TextView(context);
        mTitleTv.setTextColor(Color.BLACK);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        root.addView(mTitleTv);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(mMax);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(dp(context, 240), LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = dp(context, 12);
        root.addView(mProgressBar, barParams);

        mPercentTv = new TextView(context);
        mPercentTv.setTextColor(0xFF666666);
        mPercentTv.setGravity(Gravity.END);
        root.addView(mPercentTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        updatePercent(0);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleTv.setText(title);
    }

    public void setMax(int max) {
        mMax = Math.max(1, max);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setMax(mMax);
                updatePercent(mProgressBar.getProgress());
            }
        });
    }

    public void setProgress(final int progress) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(progress);
                updatePercent(mProgressBar.getProgress());
            }
        });
    }

    private void updatePercent(int progress) {
        mPercentTv.setText(progress * 100 / mMax + "%");
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mProgressBar.post(runnable);
        }
    }

    /** Shows the dialog unless it is showing or its screen is closing. */
    public void showDialog() {
        if (isShowing()) {
            return;
        }
        if (mOwner instanceof Activity && ((Activity) mOwner).isFinishing()) {
            return;
        }
        show();
    }

    /** Closes the dialog; safe when it is not showing or the screen is already gone. */
    public void disMisDialog() {
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // window already detached
        }
    }
}
