// Stand-in for the Tencent LiteAV demo's video preprocess screen
// (com.tencent.liteav.demo.videoediter, not served here). Plain: it starts with the video path,
// does no preprocessing, returns RESULT_OK with the same path ("videoPath") and finishes.
// It needs an <activity> entry in the manifest to be started.
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
        Intent data = new Intent();
        data.putExtra(EXTRA_VIDEO_PATH, getIntent().getStringExtra(EXTRA_VIDEO_PATH));
        setResult(RESULT_OK, data);
        finish();
    }
}
