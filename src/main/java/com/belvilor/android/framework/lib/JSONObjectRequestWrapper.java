/*
 * Sends a request whose body and response are JSON objects, through Volley's JsonObjectRequest.
 * POST parameters become the JSON body instead of form fields. The response's status field decides
 * between onSuccess and onAuthFailure. The request goes to the shared queue, tagged by URL.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvilor.android.framework.ServiceManager;

import java.util.Map;

import org.json.JSONObject;

public abstract class JSONObjectRequestWrapper extends AbstractRequestWrapper<JSONObject> {

    /**
     * Returns null when there are no parameters, and the request then has no body. Otherwise each
     * key and value becomes a string field of the JSON object.
     */
    private JSONObject getJSONParams() {
        ArrayMap<String, String> m = getPostParams();
        if (m == null) {
            return null;
        }
        return new JSONObject(m);
    }

    public void start() {
        start(Request.Method.GET);
    }

    @SuppressWarnings("deprecation")
    public void start(int method) {
        onPreExecute();
        // There is no getParams override, because the parameters travel in the JSON body built by
        // getJSONParams.
        Request<JSONObject> request = new JsonObjectRequest(method, generalUrl(), getJSONParams(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt gives 0 when status is missing or not numeric, so such a body counts as
                // success. A negative status, such as -1, goes to onAuthFailure.
                if (response == null || response.optInt("status") == 0 || response.optInt("status") == 200) {
                    onSuccess(response);
                } else {
                    onAuthFailure(response.optInt("status"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    onAuthFailure(403);
                } else {
                    // Code is the response status, or 600 when no response arrived.
                    onError(error.networkResponse != null ? error.networkResponse.statusCode : 600, error);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generalHeader();
            }

            @Override
            public Priority getPriority() {
                return JSONObjectRequestWrapper.this.setPriority();
            }
        };
        // Retries follow needRetry for every method, POST included.
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeOutMs(), needRetry() ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(setShouldCache());
        ServiceManager.getRequestService().addToRequestQueue(request, request.getUrl());
    }
}
