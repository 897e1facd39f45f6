/*
 * Builds a cache file name from a URL: the base name from UrlHelper plus the URL's extension when
 * a short one exists.
 */
package zalverio.library.url.naming;

import zalverio.library.media.cache.file.UrlHelper;

import android.text.TextUtils;

/**
 * <b>类描述：以url生成文件名</b>
 */

public class UrlFileNamer implements FileNamer {
    private String extractExtension(String url) {
        String suffix = "";
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // The dot must come after the last slash, so dots in the host or in directory names are
        // ignored.
        if (dotIndex != -1 && dotIndex > slashIndex) {
            // 扩展名最多4个字符
            if (dotIndex + 2 + 4 > url.length()) {
                suffix = url.substring(dotIndex + 1, url.length());
            }
        }
        return suffix;
    }

    @Override
    public String getFileName(String url) {
        String extension = extractExtension(url);
        String result = UrlHelper.baseNameOf(url);
        if (!TextUtils.isEmpty(extension)) {
            result = result + "." + extension;
        }
        return result;
    }
}
