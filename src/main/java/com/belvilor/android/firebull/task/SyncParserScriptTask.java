/*
 * Downloads a text body from the parse-site URL and stores it unchanged in common preferences
 * under SYNC_PARSER. syncParser is the entry point, and it skips the request when the device
 * reports no network connection. Empty responses, auth failures and errors all leave the stored
 * value as it was.
 */
package com.belvilor.android.firebull.task;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class SyncParserScriptTask extends StringRequestWrapper {

    /**
     * Preference key for the stored body; it is public so readers can use the same key.
     */
    public static final String SYNC_PARSER = "sync_parser_sd";

    private void handleParer(String scriptSd) {
        if(StringUtil.isNull(scriptSd)){
            return;
        }
        PrefsUtil.saveCommonStringPrefs(SYNC_PARSER, scriptSd);
    }

    @Override
    public String generalUrl() {
        return WaquAPI.getInstance().PARSE_SITE_URL;
    }

    @Override
    public void onAuthFailure(int error) {
    }

    @Override
    public void onError(int error, VolleyError volleyError) {
    }

    public void syncParser(){
        // Checks connectivity against the application instance, so no request is queued while
        // offline.
        if (!NetworkUtil.isConnected(Application.getInstance())) {
            return;
        }
        start();
    }

    @Override
    public void onSuccess(String result) {
        // Only a non-empty body replaces the stored value.
        if (StringUtil.isNotNull(result)){
            handleParer(result);
        }

    }

}
