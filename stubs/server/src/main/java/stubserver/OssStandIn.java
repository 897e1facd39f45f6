// Stand-in for Aliyun OSS (not served here), as the app's OSS client (com.aliyun.dpa:oss-android-sdk) talks to
// it: an HTTPS server on 127.0.0.1, named localhost (the client takes no https address by IP; its certificate,
// for localhost and 127.0.0.1, is oss-standin.p12, password "stubserver"), answering simple PUT and the
// multipart upload (initiate, upload part, list parts, complete, abort) of the objects PublishArea granted
// through its STS answer. A request must carry the granted access key and security token and write the
// granted object. An upload that names a callback (x-oss-callback) is completed by calling that address with
// the callback body, its variables filled in, and answered with what the callback answered, as OSS does.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs a TLS server on the loopback address. Its accept loop hands each connection to serve, which
 * parses one HTTP/1.1 request and passes it to handle. handle checks the request against the
 * shared grants map through authorize, limits it to the granted key, then dispatches on method and
 * query: unfinished multipart uploads live in uploads and finished objects in objects. store keeps
 * the bytes, then either answers with XML or posts the callback and relays its answer. The maps
 * are read and written under the instance lock.
 */
class OssStandIn {
    /** The key store of the server's certificate, on the class path. */
    static final String KEY_STORE = "/oss-standin.p12";
    static final String KEY_STORE_PASSWORD = "stubserver";

    /** What STS handed out for one object: the credentials that may write it. */
    static class Grant {
        String uid;
        String bucket;
        String key;
        String accessId;
        String secret;
        String securityToken;
        long expire;
        long maxSize;
    }

    /** A stored object. */
    static class StoredObject {
        final byte[] data;
        final String contentType;
        final String etag;

        StoredObject(byte[] data, String contentType, String etag) {
            this.data = data;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    private static class Upload {
        final Grant grant;
        final String contentType;
        final Map<Integer, byte[]> parts = new TreeMap<>();

        Upload(Grant grant, String contentType) {
            this.grant = grant;
            this.contentType = contentType;
        }
    }

    /**
     * One request and its answer. The JDK's HttpServer would send "Content-type", and the OSS
     * client reads the answer's "Content-Type" by its exact name, so this server writes its own
     * HTTP/1.1 (one request a connection).
     */
    private static class HttpExchange {
        String method;
        URI uri;
        final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        final OutputStream out;

        HttpExchange(OutputStream out) {
            this.out = out;
        }
    }

    private final ServerSocket https;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-oss");
        t.setDaemon(true);
        return t;
    });
    /** Grants by access key id. */
    final Map<String, Grant> grants = new LinkedHashMap<>();
    /** Objects by "bucket/key". */
    final Map<String, StoredObject> objects = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private int nextUploadId = 1;

    OssStandIn() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = OssStandIn.class.getResourceAsStream(KEY_STORE)) {
                keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        executor.execute(() -> {
            while (!https.isClosed()) {
                try {
                    Socket socket = https.accept();
                    executor.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            HttpExchange ex = new HttpExchange(s.getOutputStream());
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            ex.method = requestLine[0];
            ex.uri = URI.create(requestLine[1]);
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    ex.requestHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            String length = ex.requestHeaders.get("Content-Length");
            if (length != null) {
                ex.body = new byte[Integer.parseInt(length)];
                int read = 0;
                while (read < ex.body.length) {
                    int n = in.read(ex.body, read, ex.body.length - read);
                    if (n < 0) {
                        throw new IOException("body cut short");
                    }
                    read += n;
                }
            }
            handle(ex);
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** host:port of the endpoint (a name: the OSS client takes no https address by IP). */
    String endpoint() {
        return "localhost:" + https.getLocalPort();
    }

    void stop() {
        try {
            https.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.method;
            Map<String, String> query = new LinkedHashMap<>();
            String raw = ex.uri.getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = ex.body;
            Grant grant = authorize(ex);
            if (grant == null) {
                sendError(ex, 403, "InvalidAccessKeyId", "The security token or access key is not valid.");
                return;
            }
            String path = URLDecoder.decode(ex.uri.getRawPath(), "UTF-8");
            String key = path.startsWith("/" + grant.bucket + "/") ? path.substring(grant.bucket.length() + 2) : path.substring(1);
            if (!key.equals(grant.key)) {
                sendError(ex, 403, "AccessDenied", "The credentials do not cover " + key + ".");
                return;
            }
            String contentType = ex.requestHeaders.get("Content-Type");
            if ("POST".equals(method) && query.containsKey("uploads")) {
                String id;
                synchronized (this) {
                    id = "U" + (nextUploadId++);
                    uploads.put(id, new Upload(grant, contentType));
                }
                sendXml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + grant.bucket + "</Bucket><Key>" + key
                        + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                return;
            }
            Upload upload;
            synchronized (this) {
                upload = uploads.get(query.get("uploadId"));
            }
            if (query.containsKey("uploadId") && (upload == null || upload.grant != grant)) {
                sendError(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
                return;
            }
            if ("PUT".equals(method) && upload != null) {
                int partNumber;
                try {
                    // Any integer part number is accepted here, while OSS allows only 1 to 10000.
                    partNumber = Integer.parseInt(query.get("partNumber"));
                } catch (NumberFormatException e) {
                    sendError(ex, 400, "InvalidArgument", "partNumber is missing.");
                    return;
                }
                synchronized (this) {
                    upload.parts.put(partNumber, body);
                }
                ex.responseHeaders.put("ETag", "\"" + md5(body) + "\"");
                sendBytes(ex, 200, "application/xml", new byte[0]);
            } else if ("GET".equals(method) && upload != null) {
                StringBuilder xml = new StringBuilder("<ListPartsResult><Bucket>" + grant.bucket + "</Bucket><Key>" + key
                        + "</Key><UploadId>" + query.get("uploadId") + "</UploadId><IsTruncated>false</IsTruncated>");
                synchronized (this) {
                    for (Map.Entry<Integer, byte[]> part : upload.parts.entrySet()) {
                        xml.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>\"")
                                .append(md5(part.getValue())).append("\"</ETag><Size>").append(part.getValue().length)
                                .append("</Size></Part>");
                    }
                }
                sendXml(ex, 200, xml.append("</ListPartsResult>").toString());
            } else if ("DELETE".equals(method) && upload != null) {
                synchronized (this) {
                    uploads.remove(query.get("uploadId"));
                }
                sendBytes(ex, 204, "application/xml", new byte[0]);
            } else if ("POST".equals(method) && upload != null) {
                // The request body is ignored, though in OSS it lists the parts and ETags to join;
                // instead every part uploaded so far is joined in ascending part number.
                ByteArrayOutputStream whole = new ByteArrayOutputStream();
                synchronized (this) {
                    uploads.remove(query.get("uploadId"));
                    for (byte[] part : upload.parts.values()) {
                        whole.write(part);
                    }
                }
                store(ex, grant, whole.toByteArray(), upload.contentType);
            } else if ("PUT".equals(method)) {
                store(ex, grant, body, contentType);
            } else {
                sendError(ex, 405, "MethodNotAllowed", "Not supported here.");
            }
        } catch (RuntimeException e) {
            sendError(ex, 500, "InternalError", String.valueOf(e));
        }
    }

    /** The grant whose access key signed the request (Authorization "OSS id:signature") with its security token. */
    private synchronized Grant authorize(HttpExchange ex) {
        String auth = ex.requestHeaders.get("Authorization");
        String token = ex.requestHeaders.get("x-oss-security-token");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return null;
        }
        // Only the access key id and the security token are checked. The signature after the colon
        // and the grant's secret are never verified, whereas OSS rejects a request whose signature
        // does not match.
        Grant grant = grants.get(auth.substring(4, auth.indexOf(':')).trim());
        if (grant == null || !grant.securityToken.equals(token) || grant.expire * 1000 < System.currentTimeMillis()) {
            return null;
        }
        return grant;
    }

    /** Keeps the object, then answers as OSS does: with the callback's answer when one is named. */
    private void store(HttpExchange ex, Grant grant, byte[] data, String contentType) throws IOException {
        if (data.length > grant.maxSize) {
            sendError(ex, 400, "EntityTooLarge", "Your proposed upload exceeds the maximum allowed size.");
            return;
        }
        // The ETag is the MD5 of the whole object even after a multipart upload; OSS gives such an
        // object an ETag that is not the MD5 of its content.
        String etag = md5(data);
        synchronized (this) {
            objects.put(grant.bucket + "/" + grant.key, new StoredObject(data, contentType, etag));
        }
        String callback = ex.requestHeaders.get("x-oss-callback");
        if (callback == null) {
            // A simple PUT also gets this CompleteMultipartUploadResult body and no ETag header,
            // while OSS answers PutObject with an empty body and the ETag in a header.
            sendXml(ex, 200, "<CompleteMultipartUploadResult><Bucket>" + grant.bucket + "</Bucket><Key>" + grant.key
                    + "</Key><ETag>\"" + etag + "\"</ETag></CompleteMultipartUploadResult>");
            return;
        }
        JsonObject cb = JsonParser.parseString(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8)).getAsJsonObject();
        String callbackBody = cb.get("callbackBody").getAsString()
                .replace("${bucket}", grant.bucket)
                .replace("${object}", grant.key)
                .replace("${etag}", etag)
                .replace("${size}", String.valueOf(data.length))
                .replace("${mimeType}", contentType == null ? "" : contentType);
        String bodyType = cb.has("callbackBodyType") ? cb.get("callbackBodyType").getAsString() : "application/x-www-form-urlencoded";
        HttpURLConnection connection = (HttpURLConnection) new URL(cb.get("callbackUrl").getAsString()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The callback request carries only the body and its type. OSS also signs the callback
        // with an Authorization header and an x-oss-pub-key-url header, which are not sent here.
        connection.setRequestProperty("Content-Type", bodyType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(callbackBody.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status != 200) {
            sendError(ex, 203, "CallbackFailed", "The callback answered " + status + ".");
            return;
        }
        byte[] answer;
        try (InputStream in = connection.getInputStream()) {
            answer = readAll(in);
        }
        sendBytes(ex, 200, "application/json", answer);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        sendXml(ex, status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>stub</RequestId>"
                + "<HostId>127.0.0.1</HostId></Error>");
    }

    private static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
        sendBytes(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.responseHeaders.put("Content-Type", type);
        ex.responseHeaders.put("Content-Length", String.valueOf(bytes.length));
        // Every answer carries the same fixed request id, where OSS gives each request its own id.
        ex.responseHeaders.put("x-oss-request-id", "stub");
        ex.responseHeaders.put("Connection", "close");
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Error") + "\r\n");
        for (Map.Entry<String, String> header : ex.responseHeaders.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        ex.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        ex.out.write(bytes);
        ex.out.flush();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
