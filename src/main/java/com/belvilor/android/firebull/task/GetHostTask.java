/*
 * Fetches a hosts.json document of service base URLs by trying a shuffled list of host addresses
 * one at a time until a request succeeds or the list runs out. The constructor builds the list
 * from the comma-separated url_host_list preference, or from a fixed set of five when no usable
 * entry is found, and then shuffles it. start() sends one request, and onError and onAuthFailure
 * advance the shared mCurIndex and call start() again. On success each recognised key is saved to
 * its own preference, and the WaquAPI singleton is rebuilt.
 */
package com.belvilor.android.firebull.task;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class GetHostTask {

	public ArrayList<String> mHostList;
	/**
	 * Position in mHostList of the host being tried. It only ever increases and start() does not
	 * reset it, so one task instance walks the list a single time.
	 */
	public int mCurIndex;

	public GetHostTask() {
		mCurIndex = 0;
		mHostList = new ArrayList<>();
		// Pref url_host_list (hosts.json addresses, comma separated) replaces the fixed list.
		for (String host : PrefsUtil.getCommonStringPrefs("url_host_list", "").split(",")) {
			// Blank and whitespace-only entries are dropped. An empty preference splits to a
			// single empty string, which leaves the list empty and triggers the fixed fallback
			// below.
			if (!host.trim().isEmpty()) {
				mHostList.add(host.trim());
			}
		}
		if (mHostList.isEmpty()) {
		mHostList.add("http://203.0.113.1/hosts.json");
		mHostList.add("http://203.0.113.2/hosts.json");
		mHostList.add("http://203.0.113.3/hosts.json");
		mHostList.add("http://203.0.113.4/hosts.json");
		mHostList.add("http://203.0.113.5/hosts.json");
		}
		// Shuffling spreads first attempts across the hosts; the resulting order then stays fixed
		// for all retries of this instance.
		Collections.shuffle(mHostList);
	}

	/**
	 * Each call sends exactly one request for the current index. Do not call it after mCurIndex
	 * has reached the list size, because generalUrl would then index past the end in the branches
	 * that read the list.
	 */
	public void start() {

		new JSONObjectRequestWrapper() {
			@Override
			public String generalUrl() {
				ParamBuilder builder = new ParamBuilder();
				// When LOG_CLOSED is set, the current list entry is always used and printed.
				// Otherwise, an app_common_host value of "offline" (also the default when unset)
				// selects the offline base URL, and any other value selects the current list
				// entry.
				if (Config.LOG_CLOSED) {
					System.out.println("-----> get host url :" + mHostList.get(mCurIndex));
					return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), mHostList.get(mCurIndex));
				} else {
					String host = PrefsUtil.getCommonStringPrefs("app_common_host", "offline");
					if ("offline".equals(host)) {
						host = WaquAPI.getInstance().BASE_OFFLINE_URL + "hosts.json";
					} else {
						host = mHostList.get(mCurIndex);
					}
					return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), host);
				}
			}

			@Override
			public Request.Priority setPriority() {
				return Request.Priority.IMMEDIATE;
			}

			@Override
			public void onAuthFailure(int errorNo) {
				// try the next host until the list is exhausted
				mCurIndex ++;
				// Example: with five hosts, repeated failures move the index 0, 1, 2, 3, 4, 5. At
				// 5 this check stops without sending another request and without notifying anyone.
				if (mHostList.size() <= mCurIndex) {
					return;
				}
				GetHostTask.this.start();
			}

			@Override
			public void onSuccess(JSONObject jo) {
				// Keys that are absent from the response leave their previously saved preference
				// values untouched.
				if (jo != null) {
					if (jo.has("api120")) {
						PrefsUtil.saveCommonStringPrefs("url_waqu_api", jo.optString("api120"));
					}
					if (jo.has("feedback")) {
						PrefsUtil.saveCommonStringPrefs("url_feedback_api", jo.optString("feedback"));
					}
					if (jo.has("picstat")) {
						PrefsUtil.saveCommonStringPrefs("url_picstat_api", jo.optString("picstat"));
					}
					if (jo.has("stat")) {
						PrefsUtil.saveCommonStringPrefs("url_stat_api", jo.optString("stat"));
					}
					if (jo.has("appupdate")) {
						PrefsUtil.saveCommonStringPrefs("url_app_update_api", jo.optString("appupdate"));
					}
					if (jo.has("op")) {
						PrefsUtil.saveCommonStringPrefs("url_op_api", jo.optString("op"));
					}
					if (jo.has("img")) {
						PrefsUtil.saveCommonStringPrefs("url_img_api", jo.optString("img"));
					}
					if (jo.has("static")) {
						PrefsUtil.saveCommonStringPrefs("url_static_api", jo.optString("static"));
					}
					if (jo.has("m")) {
						PrefsUtil.saveCommonStringPrefs("url_m_api", jo.optString("m"));
					}
					if (jo.has("wap")) {
						PrefsUtil.saveCommonStringPrefs("url_wap_api", jo.optString("wap"));
					}
					// Clearing the shared instance before calling getInstance() makes WaquAPI
					// construct a new object after the preferences above have been written,
					// instead of keeping the one built earlier.
					WaquAPI.instance = null;
					WaquAPI.getInstance();
				}
			}

			@Override
			public void onError(int statusCode, VolleyError error) {
				// Same advance-and-retry rule as onAuthFailure, so network errors and auth
				// failures both consume one host from the list.
				mCurIndex ++;
				if (mHostList.size() <= mCurIndex) {
					return;
				}
				GetHostTask.this.start();
			}
		}.start();
	}
}
