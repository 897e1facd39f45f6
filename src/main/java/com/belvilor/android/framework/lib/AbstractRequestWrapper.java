/*
 * Base for the request wrappers: a subclass supplies the URL and the success, auth-failure and
 * error callbacks, and may override hooks for files, headers, POST parameters, timeout, retry,
 * priority and caching. The wrappers' start methods read these hooks while building a Volley
 * request. generalHeader merges a session token with any extra headers.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.util.Map;

public abstract class AbstractRequestWrapper<T> {

    public void onPreExecute() { }

    public abstract void onSuccess(T object);

    public abstract void onAuthFailure(int code);

    public abstract void onError(int code, VolleyError error);

    public abstract String generalUrl();

    public Map<String, File> getFileUploads() {
        return null;
    }

    public Map<String, String> getHttpHeaders() {
        return null;
    }

    public ArrayMap<String, String> getPostParams() {
        return null;
    }

    /**
     * The default timeout is 4000 ms. The wrappers pass it as the initial timeout of their
     * DefaultRetryPolicy.
     */
    public int getTimeOutMs() {
        return 4 * 1000;
    }

    public boolean needRetry() {
        return true;
    }

    public Request.Priority setPriority() {
        return Request.Priority.NORMAL;
    }

    public boolean setShouldCache() {
        return false;
    }

    /**
     * The session token goes in first and getHttpHeaders entries after it, so an extra header
     * named token replaces the session one. When the session throws IllegalUserException, the
     * exception is only logged and the token header is left out.
     */
    public Map<String, String> generalHeader () {
        Map<String, String> header = new ArrayMap<String, String>();
        try {
            String token = Session.getInstance().getUserInfo().token;
            if(!TextUtils.isEmpty(token)) {
                header.put("token", token);
            }
        } catch (IllegalUserException e) {
            LogUtil.d(e.getMessage());
        }
        Map<String, String> httpHeaders = getHttpHeaders();
        if(httpHeaders!=null&&!httpHeaders.isEmpty()) {
            header.putAll(httpHeaders);
        }
        return header;
    }
}
