/*
 * Fetches feedback progress and preset messages with a GET request, asking for presets at most
 * once per day. onPreExecute builds the query and records today's day string. generalUrl reads
 * those parameters, so onPreExecute has to run first. A response containing presets is cached in
 * preferences together with that day. A positive count and the raw text are then passed to the
 * listener.
 */
package com.belvilor.android.firebull.task;

import android.os.Build;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取意见反馈信息
 */
public class FetchFeedbackInfoTask extends StringRequestWrapper {

    public ParamBuilder mParams;
    public OnFetchedFeedbackInfoListener listener;
    /**
     * The day string captured in onPreExecute. It is saved as the sync time only when presets
     * arrive.
     */
    public String mCurrentDay;

    @Override
    public void onSuccess(String content) {
        if (StringUtil.isNull(content)) {
            return;
        }
        // A plain substring test on the raw text decides whether the response holds presets worth
        // caching. No JSON parsing is needed for it.
        if (content.contains("appPreset") || content.contains("videoPreset")) {
            PrefsUtil.saveCommonStringPrefs("flag_fetch_feedback_info", content);
            PrefsUtil.saveCommonStringPrefs("fb_info_synch_time", mCurrentDay);
        }
        try {
            JSONObject obj = new JSONObject(content);
            // optInt yields 0 when count is missing, so onFetchedInfoCount is called only for a
            // positive count.
            int count = obj.optInt("count");
            if (count > 0 && listener != null) {
                listener.onFetchedInfoCount(count);
            }
            if (listener != null) {
                // Called for any response that parses as JSON. A parse failure is logged, and
                // neither listener method runs.
                listener.onFetchedInfo(content);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onError(int errorNo, VolleyError error) {

    }

    @Override
    public void onAuthFailure(int errorNo) {

    }

    @Override
    public void onPreExecute() {
        mParams = new ParamBuilder();
        mParams.append("net", NetworkUtil.getNetMode());
        mParams.append("sysInfo", Build.VERSION.RELEASE);
        mParams.append("mobileInfo", android.os.Build.BRAND + "_" + Build.MODEL);
        mCurrentDay = DateUtil.getYearConcatDay();
        String time = PrefsUtil.getCommonStringPrefs("fb_info_synch_time", null);
        // Example: a stored day that differs from today, or no stored day, adds fetchPreset=1.
        // Once a preset response has been cached today, later requests that day leave it out.
        if (StringUtil.isNull(time) || !time.equals(mCurrentDay)) {
            mParams.append("fetchPreset", "1");
        }
    }

    @Override
    public String generalUrl() {
        return WaquAPI.getInstance().parseGetUrl(mParams.getParamList(), WaquAPI.getInstance().FETCH_FEEDBACK_INFO);
    }

    /**
     * 获取反馈进度和预设消息的监听
     */
    public interface OnFetchedFeedbackInfoListener {
        void onFetchedInfoCount(int count);

        void onFetchedInfo(String content);
    }

    public void setFetchedListener(OnFetchedFeedbackInfoListener listener) {
        this.listener = listener;
    }
}
