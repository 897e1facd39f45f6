/*
 * Looks up Toast's private mTN field and the mHandler field of its type once, in the static block.
 * replaceToastHandler then swaps that handler for a ToastHandler which forwards handleMessage to
 * the original. showToast builds, wraps and shows a toast in that order, since the swap has to
 * happen before show posts any messages.
 */
package zalverio.library.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 通过反射替换Toast内部的Handler，捕获分发消息时抛出的异常
 */

public class ToastUtils {

	/**
	 * Both stay null when the reflective lookup fails. replaceToastHandler then throws inside its
	 * try, the catch absorbs it, and toasts show with their own handler.
	 */
	public static Field tnField = null;
	public static Field handlerField = null;

	static {
		try {
			tnField = Toast.class.getDeclaredField("mTN");
			tnField.setAccessible(true);
			handlerField = tnField.getType().getDeclaredField("mHandler");
			handlerField.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void replaceToastHandler(Toast toast) {
		try {
			Object tnObj = tnField.get(toast);
			Handler handler = (Handler) handlerField.get(tnObj);
			handlerField.set(tnObj, new ToastHandler(handler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context context, CharSequence message, int duration) {
		Toast toast = Toast.makeText(context, message, duration);
		replaceToastHandler(toast);
		toast.show();
	}

	/**
	 * dispatchMessage runs the normal dispatch inside a try. handleMessage hands each message to
	 * the original handler, so the toast's own handling is kept while thrown exceptions are
	 * printed.
	 */
	private static class ToastHandler extends Handler {
		public Handler target = null;

		public ToastHandler(Handler targetHandler) {
			target = targetHandler;
		}

		@Override
		public void dispatchMessage(Message msg) {
			try {
				super.dispatchMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			if (target != null) {
				target.handleMessage(msg);
			}
		}
	}
}
