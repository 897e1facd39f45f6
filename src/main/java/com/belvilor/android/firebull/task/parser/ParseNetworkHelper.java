/*
 * Performs HTTP and HTTPS GET and POST requests with 5-second connect and read timeouts and
 * returns the response as text in a string map. request builds each connection through
 * getHttpURLConnection and follows up to 10 redirects by reopening against the Location header. On
 * a 200 response it unwraps gzip or deflate bodies and reads them fully with
 * readStringFromInputStream. The body is stored under VideoSiteParser.HTML_BODY and each header's
 * values are joined with "||". get retries once on IOException, while post makes one attempt and
 * keeps only the body.
 */
package com.belvilor.android.firebull.task.parser;

import com.belvilor.android.framework.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ParseNetworkHelper {

    /**
     * Chunk size for each read; when the content length is unknown the output buffer starts at
     * four times this, 16384 bytes.
     */
    public static final int DEFAULT_BUFFER_SIZE = 4096;
    public static final String DEFAULT_CHARSET_ENCODING = "UTF-8";
    public static final int SOCKET_CONNECT_TIMEOUT = 5000;
    public static final int SOCKET_READ_TIMEOUT = 5000;
    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * Makes at most two attempts, and only an IOException triggers the second. A non-200 response
     * returns null from request without throwing, so it is returned at once with no retry. After
     * two exceptions the result is null.
     */
    public static Map<String, String> get(String urlString, Map<String, String> headers) {
        int times = 2;
        while (times > 0) {
            try {
                return request(urlString, headers, null, GET);
            } catch (IOException e) {
            }
            times--;
        }
        return null;
    }

    /**
     * Caller headers are applied after the defaults, so a caller key such as Accept-Encoding
     * replaces the default value. For POST the body is written here, and getOutputStream connects,
     * so all request properties must be set before that step.
     */
    public static HttpURLConnection getHttpURLConnection(String urlString, Map<String, String> headers,
            String body, String method) throws IOException {
        HttpURLConnection con;
        URL url = new URL(urlString);
        if (url.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            con = https;
        } else {
            con = (HttpURLConnection) url.openConnection();
        }
        con.setRequestMethod(method);
        con.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
        con.setReadTimeout(SOCKET_READ_TIMEOUT);
        // Only gzip and deflate are unwrapped by request; any other encoding the server picks is
        // read as raw bytes.
        con.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
        con.setRequestProperty("Accept-Charset", DEFAULT_CHARSET_ENCODING);
        if (headers != null) {
            for (String key : headers.keySet()) {
                con.setRequestProperty(key, headers.get(key));
            }
        }
        if (POST.equals(method)) {
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            if (body != null) {
                // getBytes() uses the platform default charset, not DEFAULT_CHARSET_ENCODING.
                os.write(body.getBytes());
            }
        }
        return con;
    }


    /**
     * Returns only the body text. It returns null when the status is not 200, when redirects run
     * out, or after an IOException, whose stack trace is printed.
     */
    public static String post(String urlString, Map<String, String> headers, String body) {
        try {
            Map<String, String> res = request(urlString, headers, body, POST);
            if (res != null) {
                return res.get(VideoSiteParser.HTML_BODY);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Captured once at class load, so DO_NOT_VERIFY keeps delegating to that verifier even if the
     * default is replaced later.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Verifies host names with the platform's default verifier
     */
    public static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_VERIFIER.verify(hostname, session);
        }
    };

    /**
     * Reads the whole stream into memory in 4096-byte chunks. A positive contentLength only
     * pre-sizes the buffer, so -1 gives 16384 bytes. The stream is closed even when a read throws,
     * and toString() decodes with the platform default charset.
     */
    public static String readStringFromInputStream(InputStream inputStream, int contentLength)
            throws IOException {
        int capacity = contentLength > 0 ? contentLength : DEFAULT_BUFFER_SIZE * 4;
        ByteArrayOutputStream result = new ByteArrayOutputStream(capacity);
        try {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
        } finally {
            result.close();
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return result.toString();
    }

    /**
     * Returns null for any final status other than 200, including 204 and other 2xx codes.
     * Exceptions from connecting or reading propagate to the caller after the connection is
     * disconnected.
     */
    public static Map<String, String> request(String urlString, Map<String, String> headers,
            String body, String method) throws IOException {
        HttpURLConnection con = getHttpURLConnection(urlString, headers, body, method);

        try {
            int status;
            // Caps redirects at 10. An eleventh consecutive 3xx breaks the loop with a 3xx status,
            // so the method returns null.
            int count = 0;
            while (true) {
                status = con.getResponseCode();
                if (status / 100 == 3 && count < 10) {
                    // Each hop reuses the same headers, body and method, so a POST writes its body
                    // again to the new location.
                    con = getHttpURLConnection(con.getHeaderField("Location"), headers, body, method);
                    count++;
                } else {
                    break;
                }
            }
            InputStream inputStream = null;
            if (HttpURLConnection.HTTP_OK == status) {
                inputStream = con.getInputStream();
                // gzip is checked first, so a header naming both encodings is decoded as gzip.
                String encoding = con.getContentEncoding();
                // For compressed responses this is the encoded size; it only sizes the read
                // buffer.
                int contentLength = con.getContentLength();
                if (encoding != null && encoding.contains("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                } else if (encoding != null && encoding.contains("deflate")) {
                    inputStream = new InflaterInputStream(inputStream);
                }
                Map<String, List<String>> headerLines = con.getHeaderFields();
                if (headerLines != null && headerLines.size() != 0) {
                    // One slot above the header count leaves room for the body entry. Headers are
                    // copied after the body, so a header literally named "body" would replace the
                    // text.
                    Map<String, String> headerMap = new HashMap<String, String>(
                            headerLines.size() + 1);
                    headerMap.put(VideoSiteParser.HTML_BODY, readStringFromInputStream(inputStream, contentLength));
                    for (Map.Entry<String, List<String>> entry : headerLines.entrySet()) {
                        // HttpURLConnection reports the status line under a null key, and HashMap
                        // accepts it, so the status line lands under null.
                        headerMap.put(entry.getKey(), StringUtil.join(entry.getValue(), "||"));
                    }
                    return headerMap;
                } else {
                    Map<String, String> headerMap = new HashMap<String, String>(1);
                    headerMap.put(VideoSiteParser.HTML_BODY, readStringFromInputStream(inputStream, contentLength));
                    return headerMap;
                }
            }
        } finally {
            // Runs on every path after the first connection opens, including read failures. Only
            // the final connection of a redirect chain is disconnected here.
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * Because the key and trust managers are null, the platform defaults are used. The factory
     * becomes the process-wide default only for HttpsURLConnections created after this call. Any
     * failure is printed and leaves the previous default in place.
     */
    public static void trustAllHosts() {
        // Install a socket factory that uses the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
