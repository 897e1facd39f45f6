package com.belvilor.android.framework.utils;

/**
 * 签名与密码变换. Each value is a lower-case hex MD5 over the given fields joined in argument order;
 * a null field counts as "". No secret is mixed in beyond what the caller passes.
 */
public class CoreUtil {

    /**
     * 请求认证key (ak): MD5 of ts + sid + platform + version name + client tag + package name + url
     * path. The same ts must be sent with the request for the server to check it.
     */
    public static String as(long ts, String sid, String platform, String versionName, String clientTag,
                            String packageName, String path) {
        return digest(String.valueOf(ts), sid, platform, versionName, clientTag, packageName, path);
    }

    /**
     * 播放签名 (sign): MD5 of ts + client type + version name + app name + wid + vk + uid. Callers
     * pass "" for vk and uid when the video carries no vk.
     */
    public static String ps(long ts, String clientType, String versionName, String appName, String wid,
                            String vk, String uid) {
        return digest(String.valueOf(ts), clientType, versionName, appName, wid, vk, uid);
    }

    /**
     * 密码变换: MD5 of salt + password, so the plain password is never sent. With an empty salt it
     * is the MD5 of the password; PatternHelper salts with the uid, matching its own fallback
     * MD5(uid + pwd).
     */
    public static String ms(String pwd, String salt) {
        return digest(salt, pwd);
    }

    private static String digest(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                builder.append(part);
            }
        }
        return CommonUtil.getMd5String(builder.toString());
    }
}
