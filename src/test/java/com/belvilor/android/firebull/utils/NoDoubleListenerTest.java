/*
 * Clicks a plain View twice in a row, then once more after MIN_CLICK_DELAY_TIME plus 50 ms. The
 * second click must be dropped and the third counted.
 */
package com.belvilor.android.firebull.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NoDoubleListener passes on one click per MIN_CLICK_DELAY_TIME window. */
@RunWith(RobolectricTestRunner.class)
public class NoDoubleListenerTest {

    @Test
    public void secondClickWithinTheWindowIsIgnoredAndOneAfterItPasses() throws Exception {
        // A one-element array lets the anonymous listener change the count.
        int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new NoDoubleListener() {
            @Override public void onNoDoubleClick(View v) { clicks[0]++; }
        });
        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);
        // The extra 50 ms keeps the third click clear of the window's edge.
        Thread.sleep(NoDoubleListener.MIN_CLICK_DELAY_TIME + 50);
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
