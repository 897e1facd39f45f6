/*
 * Shows one of three full-screen guide overlays, picked by the type string passed to showDialog:
 * publish video, send gift or collect diamond. showDialog sets the guide image and position for
 * that type, sets the matching guide preference flag to false, and shows the dialog. Any tap on
 * the overlay or the image notifies the optional listener and dismisses the dialog. A tap on the
 * collect-diamond image inside MainActivity also switches to fragment index 0 and, if the
 * send-gift flag is still true or absent, asks the activity for the home guide. Show and dismiss
 * act only while the activity is not finishing.
 */
package com.belvilor.android.firebull.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class GuideShareDialog extends Dialog implements View.OnClickListener {
    public static final String GUIDE_COLLECT_DIAMOND = "collect_diamond";
    public static final String GUIDE_PUBLISH_VIDEO = "publish_video";
    public static final String GUIDE_SEND_GIFT = "send_gift";
    public BaseActivity mContext;
    public String mRefer;
    public String mType;
    public RelativeLayout mGuideRl;
    public ImageView mGuideIv;
    public OnDialogClickListener mClickListener;

    public GuideShareDialog(@NonNull BaseActivity context, String refer) {
        super(context, R.style.all_screen_dialog_style);
        this.mRefer = refer;
        this.mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.include_guide_share_video);
        initWindow();
        mGuideRl = findViewById(R.id.rl_guide_view);
        mGuideIv = findViewById(R.id.iv_share_guide);
        registerListeners();
    }

    @SuppressWarnings("deprecation")
    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
    }

    private void registerListeners() {
        mGuideRl.setOnClickListener(this);
        mGuideIv.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        if (mContext != null && !mContext.isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the image, not the background, triggers the collect-diamond step. mType is cleared
        // afterwards, so the step runs once per showDialog.
        if (v == mGuideIv) {
            if (GUIDE_COLLECT_DIAMOND.equals(mType)) {
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).showFragment(0);
                    // 显示第二次引导
                    if (PrefsUtil.getCommonBooleanPrefs("flag_guide_send_gift", true)) {
                        ((MainActivity) mContext).showGuideHome();
                    }
                    mType = "";
                }
            }
        }
        // Runs for every tap on the overlay or the image, before dismiss.
        if (mClickListener != null) {
            mClickListener.onDialogClick();
        }
        dismiss();
    }

    @Override
    public void show() {
        if (mContext != null && !mContext.isFinishing()) {
            super.show();
        }
    }

    /**
     * initWindow runs again after show, so the full-width window attributes are applied once more
     * after the window is shown. An unknown type leaves the image and layout as they were.
     */
    public void showDialog(String type) {
        mType = type;
        if (GUIDE_PUBLISH_VIDEO.equals(type)) {
            mGuideIv.setImageResource(R.mipmap.ic_guide_publish);
            PrefsUtil.saveCommonBooleanPrefs("flag_guide_publish", false);
        } else if (GUIDE_SEND_GIFT.equals(type)) {
            showSendGiftView();
        } else if (GUIDE_COLLECT_DIAMOND.equals(type)) {
            showCollectDiamondView();
        }
        show();
        initWindow();
    }

    private void showSendGiftView() {
        mType = GUIDE_SEND_GIFT;
        mGuideRl.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_dark));
        mGuideIv.setImageResource(R.mipmap.ic_guide_send_gift);
        // The image's top margin follows the gift button: its screen Y, minus the status bar and
        // 20dp, floored at 0. For example, with giftY 500, a 72 px status bar and 20dp equal to 60
        // px, the margin is 368. A result of 0, or any context other than MainActivity, centres
        // the image vertically instead. The image is right-aligned with a 10dp right margin in
        // every case.
        int giftViewMargin = 0;
        if (mContext instanceof MainActivity) {
            int giftY = (int) ((MainActivity) mContext).getGiftY();
            giftViewMargin = Math.max(0, giftY - UIUtils.INSTANCE.getStatusBarHeight(mContext) - ScreenUtil.dip2px(mContext, 20));
        }
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (giftViewMargin == 0) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, giftViewMargin, ScreenUtil.dip2px(mContext, 10), 0);
        mGuideIv.setLayoutParams(layoutParams);
        PrefsUtil.saveCommonBooleanPrefs("flag_guide_send_gift", false);
    }

    private void showCollectDiamondView() {
        mGuideRl.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_dark));
        mGuideIv.setImageResource(R.mipmap.ic_guide_see_diamond);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the image 10dp from the left and 80dp less the status bar height from the top. At
        // density 3 with a 72 px status bar, that is 30 px and 168 px.
        layoutParams.setMargins(ScreenUtil.dip2px(mContext, 10), ScreenUtil.dip2px(mContext, 80) - UIUtils.INSTANCE.getStatusBarHeight(mContext), 0, 0);
        mGuideIv.setLayoutParams(layoutParams);
        PrefsUtil.saveCommonBooleanPrefs("flag_guide_collect_diamond", false);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.mClickListener = listener;
    }

    public interface OnDialogClickListener {
        void onDialogClick();
    }
}
