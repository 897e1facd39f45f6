/*
 * Routes each Volley request. Only a MultipartStringRequest whose method getMethodName maps takes
 * the multipart path. That path builds the body once with buildEntity, drives an HttpURLConnection
 * by hand and turns the reply into a Volley HttpResponse. The connection stays open after return
 * only when a body stream is handed back; closing that stream disconnects it, and every other exit
 * disconnects in the finally block.
 */
package com.belvilor.android.framework.lib.stack;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.belvilor.android.framework.lib.request.MultipartStringRequest;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Volley stack for the multipart queue. A MultipartStringRequest sent with POST, PUT or PATCH is
 * written as multipart/form-data: each param as a UTF-8 text part, then each existing upload file
 * as a binary part named by its key, streamed from disk. Every other request goes through a plain
 * HurlStack.
 */
public class MultiPartStack extends BaseHttpStack {

    /**
     * One HurlStack serves every request that is not sent as multipart.
     */
    private final HurlStack mHurlStack = new HurlStack();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        String methodName = getMethodName(request.getMethod());
        // GET, DELETE and any other method get null from getMethodName, so a
        // MultipartStringRequest sent with them also goes through HurlStack unchanged.
        if (!(request instanceof MultipartStringRequest) || methodName == null) {
            return mHurlStack.executeRequest(request, additionalHeaders);
        }
        // The entity is built before the connection is opened, so an AuthFailureError from
        // getParams leaves no connection behind.
        HttpEntity entity = buildEntity((MultipartStringRequest) request);

        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod(methodName);
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Added after the request's own headers; setRequestProperty replaces a value of the same
        // name, so these win on a clash.
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Set after both header maps so the boundary in this value is the one sent; any other
        // Content-Type would not match the body's part separators.
        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        long length = entity.getContentLength();
        // A known length sends Content-Length and streams the body without buffering it all. A
        // length of -1 (unknown) falls back to chunked mode, where 0 picks the default chunk size.
        if (length >= 0) {
            connection.setFixedLengthStreamingMode(length);
        } else {
            connection.setChunkedStreamingMode(0);
        }

        // Becomes true only once a body stream is returned, which then owns the connection.
        boolean keepConnection = false;
        try {
            OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // HttpURLConnection gives -1 when the reply is not valid HTTP.
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            List<Header> responseHeaders = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The status line comes with a null key.
                if (field.getKey() == null) {
                    continue;
                }
                for (String value : field.getValue()) {
                    responseHeaders.add(new Header(field.getKey(), value));
                }
            }
            // Informational, 204 and 304 replies have no body, so no stream is read and the
            // connection is closed in finally.
            if ((code >= 100 && code < 200) || code == HttpURLConnection.HTTP_NO_CONTENT
                    || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return new HttpResponse(code, responseHeaders);
            }
            InputStream in;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                // An error status keeps its body on the error stream.
                in = connection.getErrorStream();
            }
            // The error stream is null when the server sent no body.
            if (in == null) {
                return new HttpResponse(code, responseHeaders);
            }
            // getContentLength is -1 when the server gives no length.
            keepConnection = true;
            // The connection is released when Volley closes the body.
            return new HttpResponse(code, responseHeaders, connection.getContentLength(),
                    new FilterInputStream(in) {
                        @Override
                        public void close() throws IOException {
                            super.close();
                            connection.disconnect();
                        }
                    });
        } finally {
            if (!keepConnection) {
                connection.disconnect();
            }
        }
    }

    private static String getMethodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                return null;
        }
    }

    /**
     * Entries with a null key or value are skipped, as are files that do not exist or are not
     * regular files. For example, params {name="a", note=null} give one text part, "name".
     */
    private static HttpEntity buildEntity(MultipartStringRequest request) throws AuthFailureError {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Consts.UTF_8);
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        Map<String, String> params = request.getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    builder.addTextBody(param.getKey(), param.getValue(), text);
                }
            }
        }
        Map<String, File> files = request.getFileUploads();
        if (files != null) {
            for (Map.Entry<String, File> upload : files.entrySet()) {
                File file = upload.getValue();
                if (upload.getKey() != null && file != null && file.isFile()) {
                    builder.addBinaryBody(upload.getKey(), file, ContentType.DEFAULT_BINARY, file.getName());
                }
            }
        }
        return builder.build();
    }
}
