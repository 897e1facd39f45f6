package com.belvilor.android.firebull.snap.activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.belvilor.android.firebull.snap.SnapHandler;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;

/**
 * Base of the short-video screens (media picker, crop, cover, publish, draft box): the folders the
 * drafts and editing resources live in are made sure to exist, and the screen stays on while a
 * video is previewed or compiled.
 */
public abstract class BaseVideoEditActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SnapHandler.initDraftDir();
        SnapHandler.initResourceDir();
    }
}
