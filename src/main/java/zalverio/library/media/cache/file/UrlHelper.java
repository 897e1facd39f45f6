/*
 * Turns a url into a cache file name: the 32-character lowercase hex MD5 of its UTF-8 bytes.
 */
package zalverio.library.media.cache.file;

import java.security.MessageDigest;

/**
 * url 相关工具
 */
public class UrlHelper {

    /**
     * url 的MD5，用作缓存文件名
     */
    public static String baseNameOf(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails, falls back to the url's decimal hashCode, which may be negative.
            return String.valueOf(url.hashCode());
        }
    }
}
