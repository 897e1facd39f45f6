/*
 * Names each cached file by the text after the last "&videoId=" marker, so "u?k=1&videoId=42"
 * gives "42"; a URL without the marker is used whole.
 */
package com.belvilor.android.firebull.player.httpproxy;

import com.danikula.videocache.file.FileNameGenerator;

public class DPFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        int index = url.lastIndexOf("&videoId=");
        if (index == -1) {
            return url;
        }
        return url.substring(index + "&videoId=".length());
    }
}
