/*
 * Drives UserFollower.INSTANCE.doFollowAction against a LocalBackend. Its answers map gives the
 * JSON body for each API path, and its requests list records each call as the path, a space, then
 * the query. setUp logs in uid 42 and registers a listener that collects the objects of events
 * with what 1001; tearDown removes that listener and closes the backend. Answers arrive
 * asynchronously, so each test waits with LocalBackend.await on the callback's list before it
 * checks requests, follow state, events and the latest toast.
 */
package com.belvilor.android.firebull.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.firebull.LocalBackend;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * UserFollower against a local backend: the toggle picks follow.json or unfollow.json with toUid, and
 * only a successful answer changes the follow state, tells the listener and posts event 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFollowerTest {
    private LocalBackend backend;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in every test.
     */
    private final List<Object> events = new ArrayList<>();
    private final EventHandler.OnEventChangeListener eventListener = e -> {
        if (e.getWhat() == 1001) events.add(e.getObj());
    };

    @Before
    public void setUp() throws Exception {
        backend = new LocalBackend();
        UserInfo me = new UserInfo();
        me.uid = "42";
        Session.getInstance().login(me);
        EventHandler.INSTANCE.regist(eventListener);
    }

    @After
    public void tearDown() {
        EventHandler.INSTANCE.unRegist(eventListener);
        backend.close();
    }

    @Test
    public void followsOnceForTwoTapsThenUnfollowsAnAnchor() throws Exception {
        backend.answers.put("/api/v1/user/follow.json", "{\"success\":true}");
        backend.answers.put("/api/v1/user/unfollow.json", "{\"success\":true}");
        UserInfo user = new UserInfo();
        user.uid = "7";
        List<Boolean> results = new ArrayList<>();
        // Two taps on the same user before any answer has come back: the size check below proves
        // that only one request goes out.
        UserFollower.INSTANCE.doFollowAction(user, true, "test", (u, ret) -> results.add(ret));
        UserFollower.INSTANCE.doFollowAction(user, true, "test", (u, ret) -> results.add(ret));
        LocalBackend.await(() -> !results.isEmpty());
        Thread.sleep(200); // room for a second request, which must not come
        assertEquals(1, backend.requests.size());
        String request = backend.requests.get(0);
        assertTrue(request, request.startsWith("/api/v1/user/follow.json "));
        // Wrapping the query in & on both sides makes the match exact, so toUid=77 or xtoUid=7
        // would not pass for toUid=7.
        assertTrue(request, ("&" + request.split(" ", 2)[1] + "&").contains("&toUid=7&"));
        assertEquals("[true]", results.toString());
        assertTrue(user.isFocus);
        assertEquals(1, events.size());
        assertEquals(user, events.get(0));
        // A successful follow shows this toast text.
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        Anchor anchor = new Anchor();
        anchor.uid = "8";
        anchor.isFocus = true;
        // An Anchor with isFocus true and follow set to false takes the unfollow path. results
        // already holds the one answer to the two taps, so a size of 2 marks this call's answer.
        UserFollower.INSTANCE.doFollowAction(anchor, false, "test", (u, ret) -> results.add(ret));
        LocalBackend.await(() -> results.size() == 2);
        assertTrue(backend.requests.get(1).startsWith("/api/v1/user/unfollow.json "));
        assertTrue(("&" + backend.requests.get(1).split(" ", 2)[1] + "&").contains("&toUid=8&"));
        assertFalse(anchor.isFocus);
        // The unfollow also posts event 1001, which makes two events in all.
        assertEquals(2, events.size());
    }

    @Test
    public void refusedFollowKeepsTheStateAndTellsTheListener() throws Exception {
        // A refusal: success is false and msg carries the reason.
        backend.answers.put("/api/v1/user/follow.json", "{\"success\":false,\"msg\":\"too many\"}");
        UserInfo user = new UserInfo();
        user.uid = "9";
        List<Boolean> results = new ArrayList<>();
        UserFollower.INSTANCE.doFollowAction(user, true, "test", (u, ret) -> results.add(ret));
        LocalBackend.await(() -> !results.isEmpty());
        assertEquals("[false]", results.toString());
        // The refused answer leaves isFocus false, posts no 1001 event and shows the server's msg
        // as the toast.
        assertFalse(user.isFocus);
        assertTrue(events.isEmpty());
        assertEquals("too many", ShadowToast.getTextOfLatestToast());
    }
}
