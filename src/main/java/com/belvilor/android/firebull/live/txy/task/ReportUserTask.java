/*
 * Shows item-picker dialogs for reporting an anchor, room or group, and for choosing a reason to
 * ignore a friend. report() lists reasons from a string array. Picking one sends a POST that
 * carries the reported id under a key chosen by type, plus the reason and the category, and shows
 * the outcome as a toast. ignore() lists its own reasons and hands the picked one to
 * IgnoreListener without sending any request. Each dialog is shown only when the context is an
 * Activity that is not finishing.
 */
package com.belvilor.android.firebull.live.txy.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * 举报用户
 *
 */
public class ReportUserTask {

	/**
	 * These type values are also sent as the category field of the report.
	 */
	public static final String REPORT_ANCHOR = "anchor";
	public static final String REPORT_ROOM = "room";
	public static final String REPORT_GROUP = "group";

	/**
	 * type should be one of the REPORT_ constants. Any other value is sent with the id under the
	 * anchor key, but the category still carries that raw value.
	 */
	public void report(final Context context, final String type, final String reportedId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final String[] reportContents = context.getResources().getStringArray(R.array.report_content);
		builder.setCancelable(true);
		builder.setItems(reportContents, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				// A new request object is built for each pick, so every tap sends its own report.
				new GsonRequestWrapper<ResultInfoContent>() {

					@Override
					public String generalUrl() {
						// All three report types use the same endpoint. Only the post parameters
						// tell them apart.
						return WaquAPI.getInstance().REPORT_ROOM;
					}


					@Override
					public ArrayMap<String, String> getPostParams() {
						// Starts from the common parameters that PostParams builds for this URL,
						// then adds the report fields on top.
						ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());

						if (REPORT_GROUP.equals(type)) {
							params.put("group", reportedId);
						} else if (REPORT_ROOM.equals(type)) {
							params.put("lsid", reportedId);
						} else {
							params.put("anchor", reportedId);
						}
						// which indexes the same array the dialog listed, so the reason text sent
						// matches the item the user tapped.
						params.put("reason", reportContents[which]);
						params.put("category", type);
						return params;
					}

					@Override
					public void onAuthFailure(int errorCode) {
						CommonUtil.showToast("举报失败!");
					}

					@Override
					public void onError(int errorCode, VolleyError error) {
						CommonUtil.showToast("举报失败!");
					}

					@Override
					public void onSuccess(ResultInfoContent content) {
						CommonUtil.showToast(content != null && content.success ? "举报成功!" : "举报失败!");
					}
				}.start(Request.Method.POST, ResultInfoContent.class);
			}
		});
		// A context that is not an Activity, or an Activity that is finishing, gets no dialog, so
		// no report can be sent.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			AlertDialog dlg = builder.create();
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
		}
	}



	public void ignore(Context context, final IgnoreListener mListener) {
		// A one-element array lets the anonymous click listener store the chosen reason in a final
		// local.
		final String[] mReason = new String[1];
		final AlertDialog.Builder[] builder = {new AlertDialog.Builder(context)};
		final String[] reportContents = context.getResources().getStringArray(R.array.ignore_friend_reason);
		builder[0].setCancelable(true);
		builder[0].setItems(reportContents, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				mReason[0] = reportContents[which];
				if (null != mListener) {
					mListener.ignore(mReason[0]);
				}
			}
		});
		// Same guard as in report(): no dialog is shown, and the listener is never called, unless
		// the context is a live Activity.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			AlertDialog dlg = builder[0].create();
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
		}
	}

	public interface IgnoreListener {
		void ignore(String reason);
	}

}
