/*
 * Downloads the ad configuration and stores the raw response in the ad_controller_response
 * preference, writing an empty string on any failure. setLoadAdConfig then decides what AppAdUtil
 * should use. A parsed response with a non-null adConfig is applied only when mustChangeConfig is
 * set or no flow config is loaded. Otherwise the local config is installed when a change is forced
 * or when nothing is loaded yet.
 */
package com.belvilor.android.firebull.task;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.BaseAdConfigContent;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LoadAdConfigTask extends StringRequestWrapper {

	/**
	 * When true, a fetched config replaces whatever is loaded, and an empty or unparsable response
	 * resets to the local config.
	 */
	public boolean mustChangeConfig;

	public LoadAdConfigTask(boolean mustChangeConfig) {
		this.mustChangeConfig = mustChangeConfig;
	}

	@Override
	public void onSuccess(String json) {
		// A null body is stored as an empty string, so the cache read in setLoadAdConfig takes the
		// empty-cache branch.
		PrefsUtil.saveCommonStringPrefs("ad_controller_response", StringUtil.isNull(json) ? "" : json);
		setLoadAdConfig();
	}

	@Override
	public void onError(int errorNo, VolleyError error) {
		// Clearing the cache on failure means an earlier saved response is never reused. The
		// result is the local config, or the config that is already loaded.
		PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
		setLoadAdConfig();
	}

	@Override
	public void onAuthFailure(int errorNo) {
		PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
		setLoadAdConfig();
	}

	@Override
	public String generalUrl() {
		ParamBuilder builder = new ParamBuilder();
		return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().APP_AD_CONFIG);
	}

	private void setLoadAdConfig() {
		String adCache = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
		// Empty cache: if forced, load the local config; if not forced, load it only when no
		// config or no adConfig is loaded, otherwise keep the current one.
		if (StringUtil.isNull(adCache)) {
			if (mustChangeConfig) {
				AppAdUtil.getInstance().initLocalConfig();
			} else {
				if (AppAdUtil.getInstance().getAdConfigContent() == null || AppAdUtil.getInstance().getAdConfigContent().adConfig == null) {
					AppAdUtil.getInstance().initLocalConfig();
				}
			}
			return;
		}
		
		BaseAdConfigContent baseAdControllerContent = JsonUtil.fromJson(adCache, BaseAdConfigContent.class);
		if (baseAdControllerContent != null && baseAdControllerContent.adConfig != null) {
			BaseAdConfigContent tempResponse = AppAdUtil.getInstance().getAdConfigContent();
			// keep an already loaded flow config unless a change is forced
			if (mustChangeConfig || tempResponse == null || tempResponse.adConfig == null || tempResponse.adConfig.dataFlow == null) {
				AppAdUtil.getInstance().setAdConfigContent(baseAdControllerContent);
				AppAdUtil.getInstance().loadFlowAdData();
			}
		} else {
			if (mustChangeConfig) {
				AppAdUtil.getInstance().initLocalConfig();
			} else {
				if (AppAdUtil.getInstance().getAdConfigContent() == null || AppAdUtil.getInstance().getAdConfigContent().adConfig == null) {
					AppAdUtil.getInstance().initLocalConfig();
				}
			}
		}


	}
}
