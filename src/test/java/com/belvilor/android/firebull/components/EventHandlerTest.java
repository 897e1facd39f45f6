/*
 * Checks that EventHandler.INSTANCE hands each posted Event to every registered listener in
 * registration order, on the main looper, and stops calling a listener once unRegist has removed
 * it. A post from the test thread is checked with no looper idling. A post from another thread is
 * checked only after the main looper has been idled.
 */
package com.belvilor.android.firebull.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EventHandler tells every registered listener, on the main thread, and no longer after unRegist. */
@RunWith(RobolectricTestRunner.class)
public class EventHandlerTest {
    private static final int WHAT = 7001; // a code no screen handles

    @Test
    public void deliversToRegisteredListenersOnTheMainThreadUntilUnregistered() throws Exception {
        List<String> seen = new ArrayList<>();
        EventHandler.OnEventChangeListener a = e -> {
            // The looper check adds " off main" to the entry for a call on another thread, so the
            // second assertion also proves that delivery moved to the main thread.
            if (e.getWhat() == WHAT) seen.add("a " + e.getObj() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        };
        EventHandler.OnEventChangeListener b = e -> {
            if (e.getWhat() == WHAT) seen.add("b " + e.getObj());
        };
        EventHandler.INSTANCE.regist(a);
        EventHandler.INSTANCE.regist(b);
        try {
            EventHandler.INSTANCE.postEvent(event("first"));
            // Both listeners ran, a before b, in the order they were registered.
            assertEquals("[a first, b first]", seen.toString());

            seen.clear();
            EventHandler.INSTANCE.unRegist(b);
            Thread poster = new Thread(() -> EventHandler.INSTANCE.postEvent(event("second")));
            poster.start();
            poster.join();
            // The poster thread only hands the event over, so idling the main looper here runs the
            // queued delivery before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[a second]", seen.toString());
        } finally {
            // The handler is a shared singleton, so the listeners are removed in finally even when
            // an assertion fails, leaving later tests unaffected.
            EventHandler.INSTANCE.unRegist(a);
            EventHandler.INSTANCE.unRegist(b);
        }
    }

    private static EventHandler.Event event(Object obj) {
        EventHandler.Event event = new EventHandler.Event();
        event.setWhat(WHAT);
        event.setObj(obj);
        return event;
    }
}
