/*
 * Holds a process-wide RequestService with two Volley queues. The standard queue is created in the
 * constructor. The multipart queue is created on first use with MultiPartStack. The wrappers
 * enqueue requests tagged by URL, and the cancel methods cancel by tag on the matching queue.
 * postSync and getSync block the calling thread on a RequestFuture and return the body text, or
 * null on failure.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.request.MultipartStringRequest;
import com.belvilor.android.framework.lib.stack.MultiPartStack;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class RequestService {

    /**
     * The lazily created singleton returned by getInstance.
     */
    public static RequestService instance;

    /**
     * 获取实例
     */
    public static synchronized RequestService getInstance() {
        // Because the method is synchronized, concurrent first calls create a single instance.
        if (instance == null) {
            instance = new RequestService();
        }
        return instance;
    }

    public RequestQueue mRequestQueue;
    public RequestQueue mMultiRequestQueue;

    public RequestService() {
        mRequestQueue = Volley.newRequestQueue(Application.getInstance());
    }

    /**
     * The queue is built on the first multipart add, with MultiPartStack as its HTTP stack.
     */
    private RequestQueue getMultiRequestQueue() {
        if (mMultiRequestQueue == null) {
            mMultiRequestQueue = Volley.newRequestQueue(Application.getInstance(), new MultiPartStack());
        }
        return mMultiRequestQueue;
    }

    /**
     * mRequestQueue is already set by the constructor. This branch only runs if the public field
     * has been set to null, and the lock keeps two threads from both rebuilding it.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            synchronized (RequestService.class) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(Application.getInstance());
                }
            }
        }
        return mRequestQueue;
    }

    /**
     * The tag is set before adding, so cancelMultipartPendingRequests(tag) can find the request.
     */
    public void addPartToMultiRequestQueue(MultipartStringRequest req, String tag) {
        req.setTag(tag);
        addPartToMultiRequestQueue(req);
    }

    public void addPartToMultiRequestQueue(MultipartStringRequest req) {
        getMultiRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        addToRequestQueue(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Does nothing when the queue is null. It only cancels requests on the standard queue.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Does nothing when the multipart queue has not been created yet, which means no multipart
     * request has been added.
     */
    public void cancelMultipartPendingRequests(Object tag) {
        if (mMultiRequestQueue != null) {
            mMultiRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Returns null when there is no valid user. The headers then leave the token out.
     */
    private String getToken () {
        String token = null;
        try {
            token = Session.getInstance().getUserInfo().token;
        } catch (IllegalUserException e) {
            LogUtil.d(e.getMessage());
        }
        return token;
    }

    /**
     * Blocks until the response arrives. It must not run on the thread where Volley delivers
     * responses, which is the main thread by default, or future.get never returns.
     */
    public String postSync (final String url, final ArrayMap<String, String> params) {
        String result = null;
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, url, future, future) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new ArrayMap<String, String>();
                String token = getToken();
                if(!TextUtils.isEmpty(token)) {
                    header.put("token", token);
                }
                return header;
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The params are sent as a form body. A null map sends no body.
                return params;
            }
        };
        addToRequestQueue(request);
        try {
            // future.get has no timeout. An interrupt or a failed request is logged, and the
            // method returns null.
            result = future.get();
        } catch (InterruptedException e) {
            LogUtil.e(e);
        } catch (ExecutionException e) {
            LogUtil.e(e);
        }
        return result;
    }

    public String getSync (final String url) {
        String result = null;
        RequestFuture<String> future = RequestFuture.newFuture();
        // This StringRequest constructor sends a GET.
        StringRequest request = new StringRequest(url, future, future) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new ArrayMap<String, String>();
                String token = getToken();
                if(!TextUtils.isEmpty(token)) {
                    header.put("token", token);
                }
                return header;
            }
        };
        addToRequestQueue(request);
        try {
            // An interrupt or a request error is logged, and result stays null.
            result = future.get();
        } catch (InterruptedException e) {
            LogUtil.e(e);
        } catch (ExecutionException e) {
            LogUtil.e(e);
        }
        return result;
    }

}
