// Stand-in for the Tencent GDT ad SDK (not served here): a video item of the old content-feed API,
// as the news card reads it. Nothing here loads one.
package com.qq.e.ads.contentad;

import android.view.View;

import java.util.List;

public interface ContentData extends ContentAdData {
    String getTitle();

    List<String> getImages();

    long getPlayCount();

    /** Length in seconds. */
    int getRuntime();

    void onExpouse(View view);

    void onClick(View view);
}
