// Stand-in for the Ym novel-reader SDK (com.fenneLin, not served here): the reader entry the app's
// task, banner and live screens open. There is no reader to show, so openReader tells the
// observer set at that moment that the reader opened and then closed, on the main thread (after
// the caller's current code, so an observer set right after openReader is the one told).
package com.fenneLin.views;

import android.os.Handler;
import android.os.Looper;

public class YmConfig {

    /**
     * Told when the reader opens and when it closes.
     */
    public interface MNovelReadObserver {
        void open();

        void close();
    }

    private static volatile MNovelReadObserver sObserver;
    private static volatile int sTitleBarBgColor;
    private static volatile int sTitleBarTextColor;

    public static void setNovelReadObserver(MNovelReadObserver observer) {
        sObserver = observer;
    }

    /**
     * Colours of the reader's title bar: background, then text.
     */
    public static void setTitleBarColors(int backgroundColor, int textColor) {
        sTitleBarBgColor = backgroundColor;
        sTitleBarTextColor = textColor;
    }

    /**
     * Opens the reader's home page.
     */
    public static void openReader() {
        openReader(null);
    }

    /**
     * Opens the reader at a book or page link (null: its home page).
     */
    public static void openReader(String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MNovelReadObserver observer = sObserver;
                if (observer != null) {
                    observer.open();
                    observer.close();
                }
            }
        });
    }
}
