package com.belvilor.android.framework.lib.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request sent as multipart/form-data, with the response body as a string. It is meant for
 * the queue built on MultiPartStack, which writes getParams() as text parts and getFileUploads()
 * as file parts.
 */
public class MultipartStringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public MultipartStringRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Files to send, by part name; none unless overridden.
     */
    public Map<String, File> getFileUploads() {
        return null;
    }

    /**
     * Text parts, by part name. Public so the stack can read them.
     */
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
