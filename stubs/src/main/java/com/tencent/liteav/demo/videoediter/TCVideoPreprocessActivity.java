// Stand-in for the Tencent LiteAV demo's video preprocess screen
// (com.tencent.liteav.demo.videoediter, not served here). Plain: it starts with the video path
// ("videoPath" from TCVideoPreprocessActivity.start, or "path" and "video_source" from the app's
// com.belvilor.liteav.demo.videopreview action), does no preprocessing, hands the video on to the
// app's crop screen (VideoCropActivity, "media"), returns RESULT_OK with the same path
// ("videoPath") and finishes.
// It needs an <activity> entry in the manifest to be started.
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.firebull.content.MediaFile;
import com.belvilor.android.firebull.snap.VideoCropActivity;

public class TCVideoPreprocessActivity extends Activity {
    private static final String EXTRA_VIDEO_PATH = "videoPath";

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, TCVideoPreprocessActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        if (path == null) {
            path = getIntent().getStringExtra("path");
        }
        if (path != null) {
            MediaFile media = new MediaFile(path, System.currentTimeMillis());
            String source = getIntent().getStringExtra("video_source");
            media.type = source != null ? source : "local";
            VideoCropActivity.Companion.invoke(this, media);
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_VIDEO_PATH, path);
        setResult(RESULT_OK, data);
        finish();
    }
}
