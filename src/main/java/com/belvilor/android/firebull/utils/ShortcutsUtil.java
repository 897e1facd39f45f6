/*
 * Thin wrappers over system services: copy to and paste from the clipboard through the application
 * context, and show or hide the soft keyboard for a view.
 */
package com.belvilor.android.firebull.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class ShortcutsUtil {
	/**
	 * 复制到剪切板
	 */
	@SuppressLint("NewApi")
	public static void copy2Clipboard(String content) {
		// Content that StringUtil.isNull rejects is ignored: nothing is copied and no toast is
		// shown.
		if (StringUtil.isNull(content)) {
			return;
		}
		ClipboardManager cmb = (ClipboardManager) BullApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cmb != null) {
			// Clipboard failures are logged, not thrown, so the caller gets no signal that the
			// copy failed.
			try {
				ClipData clipData = ClipData.newPlainText(null, content);
				cmb.setPrimaryClip(clipData);
				CommonUtil.showToast(BullApplication.getInstance(), R.string.status_copy_clipboard, Toast.LENGTH_SHORT);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
	/**
	 * 从系统的剪切板粘贴
	 */
	@SuppressLint("NewApi") 
	public static String getFromClipboard() {
		ClipboardManager cmb = (ClipboardManager) BullApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cmb != null) {
			try {
				if (cmb.hasPrimaryClip()) {
					ClipData data = cmb.getPrimaryClip();
					if (data != null && data.getItemCount() > 0) {
						// Only the first clip item is read, and coerceToText turns items that are
						// not text, such as URIs or intents, into text.
						return data.getItemAt(0).coerceToText(BullApplication.getInstance()).toString();
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		// An empty string, never null, stands for no clip, no item or a failure, so callers need
		// no null check.
		return "";
	}
	//隐藏软键盘
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// The keyboard is hidden with the view's window token and no flags.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	//显示软键盘
	public static void showSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// SHOW_IMPLICIT makes this an implicit request, so the system may ignore it or hide
			// the keyboard again more readily.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
