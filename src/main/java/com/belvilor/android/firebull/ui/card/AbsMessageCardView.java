/*
 * Base for system-message cards that show a confirm dialog offering to delete the message on a
 * long press. Subclasses inherit the dialog handling and may use setViewOnLongClickListener as a
 * hook.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.model.SystemMessage;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * 消息卡片
 *
 */
public abstract class AbsMessageCardView extends AbstractCard<SystemMessage> implements View.OnLongClickListener {

    public CommonDialog commonDialog;

    public AbsMessageCardView(Context context, String refer) {
        super(context, refer);
    }

    public AbsMessageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsMessageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true consumes the long press, so no other long-click handling runs after the
     * dialog opens.
     */
    @Override
    public boolean onLongClick(View v) {
        showDeleteDialog();
        return true;
    }

    /**
     * 删除当前消息
     */
    private void deleteMessage() {
        CommonUtil.showToast("删除当前消息");
    }

    /**
     * 设置长按事件的扩展点，默认不做处理
     */
    public void setViewOnLongClickListener() {
    }

    /**
     * 显示删除当前message的dialog
     */
    public void showDeleteDialog() {
        // The dialog is created once and reused. Its message and both button listeners are reset
        // on every call, and each button hides the dialog before acting.
        if (commonDialog == null) {
            commonDialog = new CommonDialog(mContext);
        }
        commonDialog.setMessage("确定删除？");
        commonDialog.setPositiveListener(mContext.getString(R.string.app_sure), v -> {
            commonDialog.hideDialog();
            deleteMessage();
        });
        commonDialog.setCancelListener(mContext.getString(R.string.app_cancel), v -> {
            commonDialog.hideDialog();
        });
        commonDialog.showDialog();
    }
}
