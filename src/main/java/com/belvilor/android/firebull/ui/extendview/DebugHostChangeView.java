/*
 * Builds the whole panel in code: a dimmed full-screen layer holding a white scrolling card with
 * one radio button per host mode, plus close and save buttons. The button for the mode stored
 * under "app_common_host" starts checked, and "offline" is used when nothing is stored. Save
 * writes the checked mode back, clears WaquAPI.instance and removes the panel from its parent;
 * close only removes it.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * Debug panel laid over the settings screen: picks the api server ("app_common_host": offline,
 * online or staging, read by WaquAPI.getHost while debug logging is on). Saving drops the WaquAPI
 * instance so the next request builds its urls from the new value.
 */
public class DebugHostChangeView extends FrameLayout implements View.OnClickListener {

    private static final String PREF_COMMON_HOST = "app_common_host";
    /**
     * The order here fixes both the order of the buttons and the index that save() uses to map a
     * checked id back to a mode.
     */
    private static final String[] HOST_MODES = {"offline", "online", "staging"};

    private RadioGroup mHostGroup;
    /**
     * Runs parallel to HOST_MODES: entry i holds the generated view id of the button for
     * HOST_MODES[i].
     */
    private final int[] mHostButtonIds = new int[HOST_MODES.length];
    private Button mSaveBtn;
    private Button mCloseBtn;

    public DebugHostChangeView(Context context) {
        super(context);
        init();
    }

    private int dp(int value) {
        return ScreenUtil.dip2px(getContext(), value);
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A translucent black scrim over the screen behind the card.
        setBackgroundColor(0x99000000);
        // swallows touches so the settings underneath stay untouched while the panel is open
        setClickable(true);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setBackgroundColor(Color.WHITE);
        // The card is centred and spans the full width less 16dp on each side, with 40dp above and
        // below; it scrolls if its content is taller.
        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        scrollParams.setMargins(dp(16), dp(40), dp(16), dp(40));
        addView(scrollView, scrollParams);

        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(16), dp(16), dp(16), dp(16));
        scrollView.addView(panel);

        TextView title = new TextView(getContext());
        title.setText("Debug 接口地址");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        panel.addView(title);

        mHostGroup = new RadioGroup(getContext());
        mHostGroup.setOrientation(RadioGroup.HORIZONTAL);
        // If the stored value matches no mode, no button starts checked.
        String currentMode = PrefsUtil.getCommonStringPrefs(PREF_COMMON_HOST, "offline");
        for (int i = 0; i < HOST_MODES.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Each button needs a unique id so RadioGroup can keep exactly one checked and check()
            // can find it.
            mHostButtonIds[i] = View.generateViewId();
            button.setId(mHostButtonIds[i]);
            button.setText(HOST_MODES[i]);
            button.setTextColor(Color.BLACK);
            mHostGroup.addView(button);
            if (HOST_MODES[i].equals(currentMode)) {
                mHostGroup.check(button.getId());
            }
        }
        panel.addView(mHostGroup);

        LinearLayout actions = new LinearLayout(getContext());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setPadding(0, dp(12), 0, 0);
        mCloseBtn = new Button(getContext());
        mCloseBtn.setText("关闭");
        mCloseBtn.setOnClickListener(this);
        // A width of 0 with weight 1 on both buttons splits the row into two equal halves.
        actions.addView(mCloseBtn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSaveBtn = new Button(getContext());
        mSaveBtn.setText("保存");
        mSaveBtn.setOnClickListener(this);
        actions.addView(mSaveBtn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        panel.addView(actions);
    }

    @Override
    public void onClick(View v) {
        if (v == mSaveBtn) {
            save();
            dismiss();
        } else if (v == mCloseBtn) {
            dismiss();
        }
    }

    private void save() {
        // With nothing checked this id is -1, so no entry matches and the stored mode stays as it
        // was; the instance below is still cleared.
        int checked = mHostGroup.getCheckedRadioButtonId();
        for (int i = 0; i < HOST_MODES.length; i++) {
            if (mHostButtonIds[i] == checked) {
                PrefsUtil.saveCommonStringPrefs(PREF_COMMON_HOST, HOST_MODES[i]);
            }
        }
        // Cleared on every save, even when the mode did not change.
        WaquAPI.instance = null;
        CommonUtil.showToast("接口地址已切换");
    }

    private void dismiss() {
        // Does nothing if the panel is already detached, so calling it twice has no further
        // effect.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
