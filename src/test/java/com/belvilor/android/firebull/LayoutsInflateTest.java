/*
 * Inflates every XML file under src/main/res/layout with AppTheme inside a Robolectric activity
 * and collects each failure instead of stopping at the first. Each layout is tried first in
 * AvLiveActivity. If the root cause is a ClassCastException naming a target class, it is retried
 * once in an activity of that class. One assertion at the end reports all failures together.
 */
package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout of the app inflates with the app's theme, so each view class a layout names exists and builds. A view
 * that casts its context to the screen that hosts it is inflated in that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    /**
     * Captures the target class from a ClassCastException message, e.g. "cannot be cast to class
     * com.x.FooActivity" yields com.x.FooActivity; "$" lets nested class names match.
     */
    private static final Pattern HOST = Pattern.compile("cannot be cast to class ([\\w.$]+)");

    @Test
    public void everyLayoutInflates() throws Exception {
        UserInfo user = new UserInfo();
        user.uid = "1";
        user.nickName = "viewer";
        // A user with uid and nickname is logged into the Session once, before the loop, and stays
        // in it for every layout.
        Session.getInstance().login(user);
        List<String> failures = new ArrayList<>();
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            // A layout whose text contains "<merge" is inflated with attachToRoot true, since a
            // merge root can only inflate into a parent it attaches to.
            boolean merge = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<merge");
            Class<? extends Activity> host = AvLiveActivity.class;
            for (int tries = 0; tries < 2; tries++) {
                try {
                    Activity activity = Robolectric.buildActivity(host).get();
                    activity.setTheme(R.style.AppTheme);
                    // The layout id is found by reflection on R.layout from the file name; a file
                    // with no matching field throws and is recorded as a failure.
                    LayoutInflater.from(activity).inflate(R.layout.class.getField(name).getInt(null),
                            new FrameLayout(activity), merge);
                    break;
                } catch (Exception e) {
                    Throwable cause = e;
                    while (cause.getCause() != null) cause = cause.getCause();
                    Matcher m = HOST.matcher(String.valueOf(cause.getMessage()));
                    // The retry happens only on the first try, so a second failure in the named
                    // host is recorded.
                    if (tries == 0 && cause instanceof ClassCastException && m.find()) {
                        host = Class.forName(m.group(1)).asSubclass(Activity.class);
                    } else {
                        failures.add(name + ": " + cause);
                        break;
                    }
                }
            }
        }
        // The failure list joined by newlines is the message, so a failing run names every broken
        // layout and its cause.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
