package com.belvilor.android.firebull.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup placed next to an anchor view by a {@link VerticalPosition} and a
 * {@link HorizontalPosition}. While it shows, the host window can be dimmed ({@link
 * Builder#setAlpha}); the dimming is undone when it is dismissed.
 */
public class SmartPopupWindow extends PopupWindow {

    private final Activity mActivity;
    private float mAlpha = 1f;

    private SmartPopupWindow(Activity activity, View contentView, int width, int height) {
        super(contentView, width, height, true);
        mActivity = activity;
    }

    /**
     * Shows the popup by the anchor.
     *
     * @param vertPos  a {@link VerticalPosition} value
     * @param horizPos a {@link HorizontalPosition} value
     */
    public void showAtAnchorView(View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos) {
        if (anchor == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        View contentView = getContentView();
        contentView.measure(makeSpec(getWidth()), makeSpec(getHeight()));
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        // offsets are from the anchor's bottom-left corner, as showAsDropDown measures them
        int x = 0;
        switch (horizPos) {
            case HorizontalPosition.LEFT:
                x += -popupWidth;
                break;
            case HorizontalPosition.RIGHT:
                x += anchor.getWidth();
                break;
            case HorizontalPosition.ALIGN_RIGHT:
                x += anchor.getWidth() - popupWidth;
                break;
            case HorizontalPosition.CENTER:
                x += (anchor.getWidth() - popupWidth) / 2;
                break;
            case HorizontalPosition.ALIGN_LEFT:
            default:
                break;
        }
        int y = 0;
        switch (vertPos) {
            case VerticalPosition.ABOVE:
                y += -(anchor.getHeight() + popupHeight);
                break;
            case VerticalPosition.ALIGN_BOTTOM:
                y += -popupHeight;
                break;
            case VerticalPosition.ALIGN_TOP:
                y += -anchor.getHeight();
                break;
            case VerticalPosition.CENTER:
                y += -(anchor.getHeight() + popupHeight) / 2;
                break;
            case VerticalPosition.BELOW:
            default:
                break;
        }
        applyAlpha(mAlpha);
        PopupWindowCompat.showAsDropDown(this, anchor, x, y, Gravity.NO_GRAVITY);
    }

    private static int makeSpec(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        applyAlpha(1f);
    }

    private void applyAlpha(float alpha) {
        if (mActivity == null || mActivity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = alpha;
        mActivity.getWindow().setAttributes(params);
    }

    public static class Builder {
        private final Activity mActivity;
        private final View mContentView;
        private float mAlpha = 1f;
        private boolean mOutsideTouchDismiss = true;

        private Builder(Activity activity, View contentView) {
            mActivity = activity;
            mContentView = contentView;
        }

        public static Builder build(Activity activity, View contentView) {
            return new Builder(activity, contentView);
        }

        /** Alpha of the host window while the popup shows (1 = not dimmed). */
        public Builder setAlpha(float alpha) {
            mAlpha = alpha;
            return this;
        }

        public Builder setOutsideTouchDismiss(boolean dismiss) {
            mOutsideTouchDismiss = dismiss;
            return this;
        }

        public SmartPopupWindow createPopupWindow() {
            SmartPopupWindow popupWindow = new SmartPopupWindow(mActivity, mContentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.mAlpha = mAlpha;
            popupWindow.setOutsideTouchable(mOutsideTouchDismiss);
            popupWindow.setFocusable(mOutsideTouchDismiss);
            // a background is what lets outside touches and Back dismiss the popup
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            return popupWindow;
        }
    }
}
