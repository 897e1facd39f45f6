/*
 * Loads exchange information for one target type, and submits a currency exchange of a given
 * amount. Both go through the same OnInfoLoadListener. loadInfo sends a GET request with
 * targetType in the query string. submit sends a POST while a progress dialog is shown, dismisses
 * the dialog in every callback, and shows a toast for each outcome. On a successful exchange it
 * also broadcasts EventHandler event 1013 with no payload.
 */
package com.belvilor.android.firebull.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ExchangeContent;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

public class ExchangeInfoTask {

    /**
     * String codes a caller can pass as the type, currency or target arguments below.
     */
    public static final String TYPE_FIRE = "FC";

    public static final String TYPE_ORE = "JK";

    public static final String TYPE_ORE_JK = "JKB";
    public static final String TYPE_HOTCARD = "REMENKA";
    public static final String TYPE_ALL = "ALL";

    /**
     * The type is appended as targetType, and the request URL is built from that list and
     * EXCHANGE_INFO_URL.
     */
    public void loadInfo(final String type, final OnInfoLoadListener listener) {
        new GsonRequestWrapper<ExchangeContent>() {
            @Override
            public String generalUrl() {
                ParamBuilder params = new ParamBuilder();
                params.append("targetType", type);
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().EXCHANGE_INFO_URL);
            }

            @Override
            public void onSuccess(ExchangeContent content) {
                // Null content or a false success flag is reported with a null content. A
                // successful response passes the content through, so callers test content and not
                // the flag.
                if (content == null || !content.success) {
                    if (listener != null) {
                        listener.onLoadFinish(false, null);
                    }
                } else {
                    if (listener != null) {
                        // Every path of loadInfo passes false as the first argument, which is how
                        // listeners tell it apart from submit.
                        listener.onLoadFinish(false, content);
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorNo) {
                if (listener != null) {
                    listener.onLoadFinish(false, null);
                }
            }

            @Override
            public void onError(int errorNo, VolleyError error) {
                if (listener != null) {
                    listener.onLoadFinish(false, null);
                }
            }
        }.start(ExchangeContent.class);
    }

    /**
     * Context is typed broadly, but the dialog is dismissed only when it is an Activity, as
     * dismiss shows.
     */
    public void submit(final Context activity, String curType, String targetType, long amount, final OnInfoLoadListener listener) {
        // Zero or negative amounts stop here with a toast. No dialog appears, no request is sent
        // and the listener is not called.
        if (amount <= 0) {
            UIUtils.INSTANCE.showShortMessage(activity, "输入不能为空");
            return;
        }

        final ProgressDialog dialog = MProgressDialog.dialog(activity, "兑换中...");
        new GsonRequestWrapper<ExchangeContent>() {
            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().EXCHANGE_ACTION_URL;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().EXCHANGE_ACTION_URL);
                params.put("currencyType", curType);
                params.put("targetType", targetType);
                // The amount is sent as its decimal string, for example 250L becomes "250".
                params.put("amount", String.valueOf(amount));
                return params;
            }

            @Override
            public void onSuccess(ExchangeContent content) {
                // The dialog is closed before the listener runs, on every callback path.
                dismiss(activity, dialog);
                if (content != null && content.success) {
                    if (listener != null) {
                        listener.onLoadFinish(true, content);
                    }
                    EventHandler.Event event = new EventHandler.Event();
                    event.setWhat(1013);
                    // Posted only after the listener has been told of success, so other screens
                    // hear of the exchange after the caller does.
                    EventHandler.INSTANCE.postEvent(event);
                    UIUtils.INSTANCE.showShortMessage(activity, "兑换成功!");
                } else {
                    // The server's message is preferred. A null response or an empty message falls
                    // back to the generic retry text.
                    UIUtils.INSTANCE.showShortMessage(activity, content == null || StringUtil.isNull(content.msg) ? "兑换失败,请重试!" : content.msg);
                    if (listener != null) {
                        listener.onLoadFinish(true, null);
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorNo) {
                dismiss(activity, dialog);
                UIUtils.INSTANCE.showShortMessage(activity, "兑换失败,请重试!");
                if (listener != null) {
                    listener.onLoadFinish(true, null);
                }
            }

            @Override
            public void onError(int errorNo, VolleyError error) {
                dismiss(activity, dialog);
                UIUtils.INSTANCE.showShortMessage(activity, "兑换失败,请重试!");
                if (listener != null) {
                    listener.onLoadFinish(true, null);
                }
            }
        }.start(1, ExchangeContent.class);
    }

    /**
     * Does nothing for a non-Activity context or a finishing activity. Otherwise it closes the
     * dialog.
     */
    private void dismiss(Context context, ProgressDialog dialog) {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The first flag is true for every submit result and false for every loadInfo result. Content
     * is non-null only when the server reported success.
     */
    public interface OnInfoLoadListener {
        /**
         * 加载完成
         */
        void onLoadFinish(boolean ore, ExchangeContent content);
    }


}
