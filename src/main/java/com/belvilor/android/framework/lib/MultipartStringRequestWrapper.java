/*
 * Uploads files and form fields as a multipart request and delivers the reply as a string. start
 * calls onPreExecute and builds a MultipartStringRequest. The request's files, headers, params and
 * priority come from this wrapper's hooks. The request is queued on the separate multipart queue,
 * which uses MultiPartStack. A status field in the reply decides success or auth failure.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.request.MultipartStringRequest;
import com.belvilor.android.framework.utils.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class MultipartStringRequestWrapper extends AbstractRequestWrapper<String> {

    /**
     * There is no no-argument overload, so the caller always chooses the HTTP method.
     */
    public void start(int method) {
        onPreExecute();
        MultipartStringRequest request = new MultipartStringRequest(method, generalUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int status = 0;
                // The reply is parsed as a map of string to integer only when its text contains
                // "status". Any other reply keeps status 0 and counts as success.
                if (response != null && response.contains("status")) {
                    HashMap<String, Integer> statusData = JsonUtil.fromJson(response, new TypeToken<Map<String, Integer>>() {}.getType());
                    if (statusData != null && statusData.get("status") != null) {
                        status = statusData.get("status");
                    }
                }
                // For example, {"status":200} calls onSuccess with the raw string, and
                // {"status":401} calls onAuthFailure(401).
                if (status == 0 || status == 200) {
                    onSuccess(response);
                } else {
                    onAuthFailure(status);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    onAuthFailure(403);
                } else {
                    // 403 goes to onAuthFailure; other codes use the response status, then 600.
                    onError(error.networkResponse != null ? error.networkResponse.statusCode : 600, error);
                }
            }
        }) {
            // Forwards the wrapper's getFileUploads, which returns null by default, to the
            // request.
            @Override
            public Map<String, File> getFileUploads() {
                return MultipartStringRequestWrapper.this.getFileUploads();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generalHeader();
            }

            @Override
            public ArrayMap<String, String> getParams() throws AuthFailureError {
                return MultipartStringRequestWrapper.this.getPostParams();
            }

            @Override
            public Priority getPriority() {
                return MultipartStringRequestWrapper.this.setPriority();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeOutMs(), needRetry() ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(setShouldCache());
        // Uses the multipart queue, so only cancelMultipartPendingRequests with this URL can
        // cancel it.
        ServiceManager.getRequestService().addPartToMultiRequestQueue(request, request.getUrl());
    }
}
