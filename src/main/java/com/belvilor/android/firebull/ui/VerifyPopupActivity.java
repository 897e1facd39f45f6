package com.belvilor.android.firebull.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.UUID;

/**
 * The captcha popup ("安全验证") shown before a code is sent, a withdrawal is made or a vote or
 * comment is repeated when the server asks for a ticket check. The vendor's captcha service is not
 * served here, so the popup's own check stands in for it: the user drags the slider to the end,
 * and the popup then issues a ticket.
 * <p>
 * The ticket goes back the way the caller asked:
 * <ul>
 * <li>started for result: RESULT_OK with the extras "ticket" and "randstr"; closing the popup
 * gives RESULT_CANCELED;</li>
 * <li>started with the extras "Verify" (an event code, e.g. 1008 comment, 1010 vote) and
 * "VerifyKey": the event is posted with the ticket as obj and the key as extra, so the task that
 * asked can send again.</li>
 * </ul>
 */
public class VerifyPopupActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_TICKET = "ticket";
    public static final String EXTRA_RANDSTR = "randstr";

    private SeekBar mSlider;
    private TextView mTipTv;
    private TextView mCloseTv;
    private boolean mVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(buildContent());
        setFinishOnTouchOutside(false);
    }

    private int dp(int value) {
        return ScreenUtil.dip2px(this, value);
    }

    private View buildContent() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x80000000);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(20), dp(16), dp(20), dp(20));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        card.setBackground(background);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(card, cardParams);

        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(this);
        title.setText("安全验证");
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mCloseTv = new TextView(this);
        mCloseTv.setText("×");
        mCloseTv.setTextColor(0xFF999999);
        mCloseTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mCloseTv.setPadding(dp(8), 0, 0, 0);
        mCloseTv.setOnClickListener(this);
        titleRow.addView(mCloseTv);
        card.addView(titleRow);

        mTipTv = new TextView(this);
        mTipTv.setText("向右拖动滑块完成验证");
        mTipTv.setTextColor(0xFF999999);
        mTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = dp(12);
        card.addView(mTipTv, tipParams);

        mSlider = new SeekBar(this);
        mSlider.setMax(100);
        mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSlideReleased(seekBar.getProgress());
            }
        });
        LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sliderParams.topMargin = dp(16);
        card.addView(mSlider, sliderParams);
        return root;
    }

    /** Released at the end the check passes; anywhere else the slider goes back to the start. */
    private void onSlideReleased(int progress) {
        if (mVerified) {
            return;
        }
        if (progress >= mSlider.getMax() - 3) {
            mVerified = true;
            mSlider.setEnabled(false);
            mTipTv.setText("验证通过");
            deliverTicket(UUID.randomUUID().toString().replace("-", ""),
                    Long.toHexString(System.nanoTime()));
        } else {
            mSlider.setProgress(0);
            mTipTv.setText("请将滑块拖到最右边");
        }
    }

    private void deliverTicket(String ticket, String randstr) {
        Intent intent = getIntent();
        int eventCode = intent == null ? 0 : intent.getIntExtra("Verify", 0);
        if (eventCode != 0) {
            EventHandler.Event event = new EventHandler.Event();
            event.setWhat(eventCode);
            event.setObj(ticket);
            event.setExtra(intent.getStringExtra("VerifyKey"));
            event.setResult(true);
            EventHandler.INSTANCE.postEvent(event);
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_TICKET, ticket);
        data.putExtra(EXTRA_RANDSTR, randstr);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseTv) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public String getRefer() {
        return "pverify";
    }
}
