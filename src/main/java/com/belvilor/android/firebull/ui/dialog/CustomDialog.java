/*
 * Provides a dialog that can dismiss on an outside touch, plus a Builder that collects a title, a
 * message or custom view, button texts and click handlers and turns them into a themed two-button
 * dialog. Builder setters only store values and return the builder. All view work happens in
 * create, which inflates the dialog layout and applies defaults for anything left unset. It also
 * wires each button so the dialog dismisses after that button's handler runs. show and showDialog
 * both guard against showing the dialog twice, and showDialog also refuses a finishing or
 * non-Activity context.
 */
package com.belvilor.android.firebull.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;

public class CustomDialog extends Dialog {

    /**
     * Themed instances come only from Builder.create. Both constructors enable
     * cancel-on-outside-touch, and create then overrides that with the builder's setting.
     */
    private CustomDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
    }

    public CustomDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            // An empty BitmapDrawable replaces the theme's window background, so only the inflated
            // layout's own background is drawn.
            getWindow().setBackgroundDrawable(new BitmapDrawable());
            super.show();
        }
    }

    public void showDialog(Context context) {
        // A context that is not an Activity never shows the dialog, and neither does a finishing
        // Activity.
        if (context instanceof Activity && !((Activity) context).isFinishing() && !isShowing()) {
            show();
        }
    }

    public static class Builder {
        public Context context;
        public String title;
        public CharSequence message;
        public String leftButtonText;
        public String rightButtonText;
        public View contentView;
        public View.OnClickListener leftBtnClickListener;
        public View.OnClickListener rightBtnClickListener;
        /**
         * Both cancel flags start true, matching the constructors' defaults, and create copies
         * them onto the dialog.
         */
        public boolean cancelable = true;
        public boolean cancelOnTouch = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelOnTouch) {
            this.cancelOnTouch = cancelOnTouch;
            return this;
        }

        public Builder setView(View v) {
            contentView = v;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setLeftButton(int textId,
                                     View.OnClickListener listener) {
            this.leftButtonText = (String) context.getText(textId);
            this.leftBtnClickListener = listener;
            return this;
        }

        public Builder setRightButton(int textId,
                                      View.OnClickListener listener) {
            this.rightButtonText = (String) context.getText(textId);
            this.rightBtnClickListener = listener;
            return this;
        }

        public Builder setLeftButton(String text,
                                     View.OnClickListener listener) {
            this.leftButtonText = text;
            this.leftBtnClickListener = listener;
            return this;
        }

        public Builder setRightButton(String text,
                                      View.OnClickListener listener) {
            this.rightButtonText = text;
            this.rightBtnClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog_yes_no);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouch);
            // inflate the layout
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            final TextView titleTxt = (TextView) layout.findViewById(R.id.title);
            final TextView msgTxt = (TextView) layout.findViewById(R.id.message);
            final TextView leftBtn = (TextView) layout.findViewById(R.id.btn_left);
            final TextView rightBtn = (TextView) layout.findViewById(R.id.btn_right);
            final LinearLayout contentView_p = (LinearLayout) layout.findViewById(R.id.content);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A null or empty title hides the title view entirely instead of leaving a blank line.
            if (TextUtils.isEmpty(title)) {
                titleTxt.setVisibility(View.GONE);
            } else {
                titleTxt.setText(title);
            }

            // With no left text set, the button reads app_cancel. A left tap always ends in
            // dismiss, with or without a handler; when a handler exists, it runs first while the
            // dialog is still showing.
            if (!TextUtils.isEmpty(leftButtonText)) {
                leftBtn.setText(leftButtonText);
            } else {
                leftBtn.setText(R.string.app_cancel);
            }
            if (leftBtnClickListener != null) {
                leftBtn.setOnClickListener(v -> {
                    leftBtnClickListener.onClick(leftBtn);
                    dialog.dismiss();
                });
            } else {
                leftBtn.setOnClickListener(v -> dialog.dismiss());
            }

            // The right button is visible in both branches. rightButtonText is used only when a
            // right handler is set; otherwise the button reads app_sure and a tap just dismisses.
            if (rightBtnClickListener != null) {
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(rightButtonText);
                rightBtn.setOnClickListener(v -> {
                    rightBtnClickListener.onClick(rightBtn);
                    dialog.dismiss();
                });
            } else {
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(R.string.app_sure);
                rightBtn.setOnClickListener(v -> dialog.dismiss());
            }

            // A message takes priority, so when both a message and a content view are set, the
            // content view is never added. A custom view replaces everything in the content
            // container and is stretched to fill it.
            if (message != null) {
                msgTxt.setText(message);
            } else if (contentView != null) {
                contentView_p.removeAllViews();
                contentView_p.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
