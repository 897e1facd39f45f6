/*
 * Sends a form-encoded request with Volley's StringRequest and delivers the reply as a string.
 * start calls onPreExecute and builds the request from the inherited hooks for headers, params and
 * priority. It queues the request on the shared queue, tagged by URL. A status field in the reply
 * decides between onSuccess and onAuthFailure. A 403 error goes to onAuthFailure, and other errors
 * go to onError.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class StringRequestWrapper extends AbstractRequestWrapper<String> {

    /**
     * With no method given, the request is a GET.
     */
    public void start() {
        start(Request.Method.GET);
    }

    public void start(int method) {
        onPreExecute();
        StringRequest request = new StringRequest(method, generalUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int status = 0;
                // The substring check skips JSON parsing for replies without "status". Those
                // replies keep status 0 and succeed.
                if (response != null && response.contains("status")) {
                    HashMap<String, Integer> statusData = JsonUtil.fromJson(response, new TypeToken<Map<String, Integer>>() {}.getType());
                    if (statusData != null && statusData.get("status") != null) {
                        status = statusData.get("status");
                    }
                }
                // Only 0 or 200 count as success. For example, {"status":500} calls
                // onAuthFailure(500), even though the HTTP exchange itself succeeded.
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
                    // 403 becomes onAuthFailure; other codes use the response status, then 600.
                    onError(error.networkResponse != null ? error.networkResponse.statusCode : 600, error);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generalHeader();
            }

            @Override
            public ArrayMap<String, String> getParams() throws AuthFailureError {
                return StringRequestWrapper.this.getPostParams();
            }

            @Override
            public Priority getPriority() {
                return StringRequestWrapper.this.setPriority();
            }
        };
        // Retries follow needRetry for every method, POST included, so a POST may be sent more
        // than once after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeOutMs(), needRetry() ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(setShouldCache());
        // The tag is the request URL, so cancelPendingRequests(url) cancels it.
        ServiceManager.getRequestService().addToRequestQueue(request, request.getUrl());
    }
}
