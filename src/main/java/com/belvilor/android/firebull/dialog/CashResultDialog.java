/*
 * Shows the result of a cash withdrawal in a full-width dialog. The caller passes a
 * WithDrawContent to showDialog, which shows the dialog and writes the cash amount and tip into
 * two text views. Tapping the background, the confirm text or outside the dialog closes it. show
 * and dismiss act only while the owning activity is not finishing, so no window call is made on an
 * activity that is closing.
 */
package com.belvilor.android.firebull.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.WithDrawContent;
import com.belvilor.android.firebull.ui.abs.BaseActivity;

public class CashResultDialog extends Dialog implements View.OnClickListener {
    public BaseActivity mContext;
    public String mRefer;
    public RelativeLayout mRootView;
    public TextView mCashCountTv;
    public TextView mCashResultTipTv;
    public TextView mConfirmTv;

    public CashResultDialog(@NonNull BaseActivity context, String refer) {
        super(context, R.style.all_screen_dialog_style);
        this.mRefer = refer;
        this.mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.layer_cash_result);
        initWindow();
        mRootView = (RelativeLayout) findViewById(R.id.v_root);
        mCashCountTv = (TextView) findViewById(R.id.tv_cash_count);
        mCashResultTipTv = (TextView) findViewById(R.id.tv_cash_result_tip);
        mConfirmTv = (TextView) findViewById(R.id.tv_cash_confirm);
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
        mRootView.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        if (mContext != null && !mContext.isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRootView || v == mConfirmTv) {
            dismiss();
        }
    }

    @Override
    public void show() {
        if (mContext != null && !mContext.isFinishing()) {
            super.show();
        }
    }

    /**
     * The dialog is shown before the text is filled. cashCount is a double, so 12.5 shows as
     * "12.5" and 10 shows as "10.0", and String.valueOf turns a null tip into the text "null".
     */
    public void showDialog(WithDrawContent content) {
        show();
        mCashCountTv.setText(String.valueOf(content.cashCount));
        mCashResultTipTv.setText(String.valueOf(content.tip));
    }
}
