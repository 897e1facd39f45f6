/*
 * Sends a request whose response Volley turns into an object of class T through GsonRequest. start
 * calls onPreExecute, builds the request with the hooks inherited from AbstractRequestWrapper, and
 * adds it to the shared request queue. The response listener routes the body by its status field.
 * The error listener routes by the HTTP status.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.lib.request.GsonRequest;

import java.util.Map;

public abstract class GsonRequestWrapper<T> extends AbstractRequestWrapper<T>{

    public GsonRequestWrapper() {}

    public void start(Class<T> clazz) {
        start(Request.Method.GET, clazz);
    }

    public void start(int method, Class<T> clazz) {
        onPreExecute();
        Request<T> request = new GsonRequest<T>(method, generalUrl(), clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A null response counts as status 0. A non-null response is cast to DataContent,
                // so T must extend DataContent.
                int status = response == null ? 0 : ((DataContent)response).status;
                // A status of zero or below, or 200, counts as success. For example, status 401
                // calls onAuthFailure(401), and status -1 calls onSuccess.
                if (status <=0 || status == 200) {
                    onSuccess(response);
                } else {
                    onAuthFailure(((DataContent)response).status);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 403 network response is sent to onAuthFailure, not onError.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    onAuthFailure(403);
                } else {
                    // The code is the network response status, or 600 when there is no response
                    // at all.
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
                return GsonRequestWrapper.this.getPostParams();
            }

            @Override
            public Priority getPriority() {
                return GsonRequestWrapper.this.setPriority();
            }
        };
        // POST never retries, whatever needRetry returns. A GET with the default needRetry gets
        // DEFAULT_MAX_RETRIES retries, each starting from the getTimeOutMs timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeOutMs(), method != Request.Method.POST && needRetry() ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(setShouldCache());
        // The URL is the tag, so cancelPendingRequests with the same URL cancels this request.
        ServiceManager.getRequestService().addToRequestQueue(request, request.getUrl());
    }
}
