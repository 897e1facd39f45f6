/*
 * Supplies do-nothing defaults for the URL, success and error callbacks, so subclasses override
 * only what they need.
 */
package com.belvilor.android.firebull.components;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

public class SimpleGsonRequestWrapper<T> extends GsonRequestWrapper<T> {

    @Override
    public String generalUrl() {
        return null;
    }

    @Override
    public void onSuccess(T m) {

    }

    @Override
    public void onError(int statusCode, VolleyError error) {

    }

    @Override
    public void onAuthFailure(int statusCode) {
        // Only status 403 logs the user out, passing an empty string. Other auth failure codes are
        // ignored.
        if (statusCode == 403) {
            BullApplication.getInstance().logout("");
        }
    }
}
