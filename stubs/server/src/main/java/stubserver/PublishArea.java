// Stand-in for the app's backend (not served here): the endpoints of the publishing jobs: upload STS and OSS, publish, drafts, videos imported by link.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class PublishArea {
    private final BackendServer server;
    private final Store store;
    /** The object store the STS answers point at, started with the first grant. */
    private volatile OssStandIn oss;
    private final SecureRandom random = new SecureRandom();
    private final JsonObject settings;
    /** The video file (object path) of each published video, by wid. */
    final Map<String, String> videoFiles = new LinkedHashMap<>();
    private int nextWid = 1;
    /** The length of the file of a seed video (siteVideoBytes). */
    private static final int SEED_VIDEO_BYTES = 64 * 1024;

    PublishArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.settings = store.seed.has("publish") ? store.seed.getAsJsonObject("publish") : new JsonObject();
        server.on("/upload/create.json", this::uploadCreate);
        server.on("/upload/callback.json", this::uploadCallback);
        server.on("/api/v1/video/publish.json", this::publish);
        server.onRaw("/tool/script2.js", this::parserScript);
        server.on("/api/v1/app/videoSupport.json", this::videoSupport);
        server.onRaw("/share/video.html", this::sharePage);
        server.onRaw("/media/site-video.mp4", this::siteVideoFile);
        server.onRaw("/au/firebull/video/", this::videoFile);
    }

    private synchronized OssStandIn oss() {
        if (oss == null) {
            try {
                oss = new OssStandIn();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.onStop(oss::stop);
        }
        return oss;
    }

    private long setting(String key, long defaultValue) {
        return settings.has(key) ? settings.get(key).getAsLong() : defaultValue;
    }

    private String token() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * STData: OSS credentials (STS) for one file of the signed-in user (?key= the name the app chose,
     * size, type 1 a short video, else a picture), good for that object only. The host is
     * "bucket.endpoint", the callback (Base64 JSON) names upload/callback.json. A file that is empty
     * or over the size limit of its type is refused.
     */
    private JsonElement uploadCreate(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        long size = req.intParam("size", 0);
        boolean video = req.intParam("type", 0) == 1;
        long maxSize = setting(video ? "maxVideoBytes" : "maxImageBytes", video ? 200L << 20 : 10L << 20);
        JsonObject o = new JsonObject();
        String name = req.param("key");
        if (name.isEmpty() || name.contains("/")) {
            return BackendServer.fail(o, "文件名不对");
        }
        if (size <= 0) {
            return BackendServer.fail(o, "文件是空的");
        }
        if (size > maxSize) {
            return BackendServer.fail(o, "文件太大了");
        }
        OssStandIn oss = oss();
        OssStandIn.Grant grant = new OssStandIn.Grant();
        grant.uid = user.uid;
        grant.bucket = settings.has("bucket") ? settings.get("bucket").getAsString() : "firebull";
        grant.key = (video ? "video/" : "img/up/") + user.uid + "/" + name;
        grant.accessId = "STS." + token();
        grant.secret = token();
        grant.securityToken = token();
        grant.expire = System.currentTimeMillis() / 1000 + setting("stsSeconds", 3600);
        grant.maxSize = maxSize;
        synchronized (oss) {
            oss.grants.put(grant.accessId, grant);
        }
        JsonObject callback = new JsonObject();
        callback.addProperty("callbackUrl", req.url("upload/callback.json"));
        callback.addProperty("callbackBody", "bucket=${bucket}&object=${object}&size=${size}&mimeType=${mimeType}");
        callback.addProperty("callbackBodyType", "application/x-www-form-urlencoded");
        JsonObject data = new JsonObject();
        data.addProperty("accessid", grant.accessId);
        data.addProperty("secret", grant.secret);
        data.addProperty("signature", grant.securityToken);
        data.addProperty("expire", grant.expire);
        data.addProperty("host", grant.bucket + "." + oss.endpoint());
        data.addProperty("key", grant.key);
        data.addProperty("callback", Base64.getEncoder().encodeToString(server.gson.toJson(callback).getBytes(StandardCharsets.UTF_8)));
        o.addProperty("success", true);
        o.add("data", data);
        return o;
    }

    /**
     * The OSS upload callback (called by the object store once an object is written): the object's
     * path, its address and, for pictures, the big and small addresses. An object the store does not
     * hold is refused.
     */
    private JsonElement uploadCallback(BackendServer.Request req) {
        JsonObject o = new JsonObject();
        OssStandIn.StoredObject object = null;
        if (oss != null) {
            synchronized (oss) {
                object = oss.objects.get(req.param("bucket") + "/" + req.param("object"));
            }
        }
        if (object == null || object.data.length != req.intParam("size", -1)) {
            return BackendServer.fail(o, "上传的文件不存在");
        }
        String path = req.param("object");
        o.addProperty("success", true);
        o.addProperty("msg", "");
        o.addProperty("path", path);
        o.addProperty("url", req.url(path));
        if (!path.startsWith("video/")) {
            o.addProperty("bigUrl", req.url(path));
            o.addProperty("smallUrl", req.url(path));
        }
        return o;
    }

    /** Whether the object store holds path as an upload of uid, in the folder of its kind. */
    private boolean uploaded(String path, String folder, String uid) {
        return path.startsWith(folder + uid + "/") && object(path) != null;
    }

    /** The object the object store holds at path, else null. */
    private OssStandIn.StoredObject object(String path) {
        if (oss == null || path == null) {
            return null;
        }
        String bucket = settings.has("bucket") ? settings.get("bucket").getAsString() : "firebull";
        synchronized (oss) {
            return oss.objects.get(bucket + "/" + path);
        }
    }

    /**
     * The file at a video's play address (au/firebull/video/WID, CoinVideo's, which the app also
     * pre-loads for the next video): a published video's upload; for the seed's videos, which
     * have none, a small file made as a site video's is. A wid with no video answers 404.
     */
    private BackendServer.Raw videoFile(BackendServer.Request req) {
        String wid = req.path.substring(req.path.lastIndexOf('/') + 1);
        String path;
        Store.Video video;
        synchronized (store) {
            video = store.videos.get(wid);
            if (video == null) {
                return null;
            }
            path = videoFiles.get(wid);
        }
        OssStandIn.StoredObject upload = object(path);
        return new BackendServer.Raw("video/mp4", upload != null ? upload.data : siteVideoBytes(wid, SEED_VIDEO_BYTES, video.duration, video.videoSize));
    }

    /**
     * ResultInfoContent: publishes a short video of the signed-in user (uid) from its uploaded
     * video and cover (videoUrl, imgUrl: the paths the upload callback gave) with its title,
     * duration and size; it then shows in the user's works and the feeds. Files that were not
     * uploaded by the user, a title with a forbidden word or a video shorter than the crop screen
     * lets through are refused.
     */
    private JsonElement publish(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        if (!user.uid.equals(req.param("uid"))) {
            return BackendServer.fail(o, "用户不对");
        }
        if (!uploaded(req.param("videoUrl"), "video/", user.uid)) {
            return BackendServer.fail(o, "视频还没有上传");
        }
        if (!uploaded(req.param("imgUrl"), "img/up/", user.uid)) {
            return BackendServer.fail(o, "封面还没有上传");
        }
        // The crop screen's shortest selection, 3 s as its slider measures it in float, can come to 2999 ms.
        if (req.intParam("duration", 0) < 2999) {
            return BackendServer.fail(o, "视频太短了");
        }
        String title = req.param("title");
        if (store.sensitiveWords.has("forbidenlist")) {
            for (JsonElement word : store.sensitiveWords.getAsJsonArray("forbidenlist")) {
                if (title.toLowerCase().contains(word.getAsString().toLowerCase())) {
                    return BackendServer.fail(o, "标题含有不允许的词");
                }
            }
        }
        Store.Video v = new Store.Video();
        v.uid = user.uid;
        v.title = title;
        v.imgUrl = req.param("imgUrl");
        v.videoSize = req.param("videoSize");
        v.duration = req.intParam("duration", 0);
        v.createTime = System.currentTimeMillis();
        synchronized (store) {
            do {
                v.wid = "p" + (nextWid++);
            } while (store.videos.containsKey(v.wid));
            store.videos.put(v.wid, v);
            videoFiles.put(v.wid, req.param("videoUrl"));
        }
        o.addProperty("success", true);
        o.addProperty("msg", "");
        return o;
    }

    // ------------------------------------------------------------------ videos imported by link

    /** The link parser script (the static host's tool/script2.js), from the class path. */
    private BackendServer.Raw parserScript(BackendServer.Request req) {
        return new BackendServer.Raw("application/javascript; charset=utf-8", BackendServer.resource("/tool/script2.js"));
    }

    /** VideoSiteContent: the sites whose links can be imported, from the seed. */
    private JsonElement videoSupport(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        JsonArray list = new JsonArray();
        if (settings.has("sites")) {
            for (JsonElement e : settings.getAsJsonArray("sites")) {
                JsonObject site = e.getAsJsonObject().deepCopy();
                site.addProperty("pic", req.url(site.get("pic").getAsString()));
                list.add(site);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", "");
        o.add("dataList", list);
        return o;
    }

    /** The seed's video of the stand-in's video site with that id, else null. */
    private JsonObject siteVideo(String id) {
        if (settings.has("siteVideos")) {
            for (JsonElement e : settings.getAsJsonArray("siteVideos")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A share page of the video site (?id=): its title, length and the address of the file. */
    private BackendServer.Raw sharePage(BackendServer.Request req) {
        JsonObject video = siteVideo(req.param("id"));
        if (video == null) {
            return null;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + video.get("title").getAsString()
                + "</title></head><body><div class=\"player\" data-play=\"media/site-video.mp4?id=" + req.param("id")
                + "\" data-duration=\"" + video.get("duration").getAsLong() + "\"></div></body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The file of a site video (?id=): an MP4 of its seed length and frame size, its seed size long. */
    private BackendServer.Raw siteVideoFile(BackendServer.Request req) {
        JsonObject video = siteVideo(req.param("id"));
        if (video == null) {
            return null;
        }
        return new BackendServer.Raw("video/mp4", siteVideoBytes(req.param("id"), video.get("size").getAsInt(), video.get("duration").getAsLong(), video.get("videoSize").getAsString()));
    }

    /**
     * An MP4 file, size bytes long, as the video site and a phone's camera write one: its type
     * (ftyp); a movie header (moov) that states its length, durationMs at a time scale of 1000 (mvhd),
     * and its one video track (trak: tkhd with the frame size of videoSize, "width*height", and
     * mdia/hdlr "vide"); then the media data (mdat), bytes made from the id.
     */
    public static byte[] siteVideoBytes(String id, int size, long durationMs, String videoSize) {
        String[] frame = videoSize.split("\\*");
        int[] identity = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, (int) durationMs).putInt(20, 0x00010000).putShort(24, (short) 0x0100).putInt(96, 2);
        ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(0, 3).putInt(12, 1).putInt(20, (int) durationMs)
                .putInt(76, Integer.parseInt(frame[0].trim()) << 16).putInt(80, Integer.parseInt(frame[1].trim()) << 16);
        for (int i = 0; i < identity.length; i++) {
            mvhd.putInt(36 + 4 * i, identity[i]);
            tkhd.putInt(40 + 4 * i, identity[i]);
        }
        ByteBuffer hdlr = ByteBuffer.allocate(25).put(8, (byte) 'v').put(9, (byte) 'i').put(10, (byte) 'd').put(11, (byte) 'e');
        byte[] moov = box("moov", box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array()), box("mdia", box("hdlr", hdlr.array()))));
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        ByteBuffer bytes = ByteBuffer.allocate(Math.max(size, head.length + moov.length + 8)).put(head).put(moov);
        bytes.putInt(size - bytes.position()).put("mdat".getBytes(StandardCharsets.US_ASCII));
        int seed = id.hashCode();
        while (bytes.position() < size) {
            seed = seed * 1103515245 + 12345;
            bytes.put((byte) (seed >>> 16));
        }
        return java.util.Arrays.copyOf(bytes.array(), size);
    }

    /** An MP4 box: its size, its type, then what it holds. */
    private static byte[] box(String type, byte[]... contents) {
        int size = 8;
        for (byte[] content : contents) {
            size += content.length;
        }
        ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] content : contents) {
            box.put(content);
        }
        return box.array();
    }
}
