/*
 * Logs in uid 42, builds a PatternHelper in setting mode with a listener that records each set,
 * update and check call, and feeds it point indexes. A 3-point draw is refused, and a draw that
 * differs from the remembered one starts over. An accepted first draw makes isOk true, and a
 * second matching draw makes isFinish true. The recorded calls must be one set and one check, both
 * carrying the same hex MD5 of the uid followed by the point digits.
 */
package com.belvilor.android.firebull.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lock pattern: set by drawing the same pattern of at least 4 points twice, and sent, when set and
 * when checked, as the same MD5(uid + pattern) the server compares.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternHelperTest {

    @Test
    public void patternIsSetOnASecondMatchingDrawAndCheckedWithTheSameHash() throws Exception {
        UserInfo me = new UserInfo();
        me.uid = "42";
        Session.getInstance().login(me);
        List<String> sent = new ArrayList<>();
        PatternHelper helper = new PatternHelper(new PatternHelper.LockSettingListener() {
            @Override public void lockPwdSetting(String pwd) { sent.add("set " + pwd); }
            @Override public void updateLockPwd(String pwd) { sent.add("update " + pwd); }
            @Override public void checkLockPwd(String pwd) { sent.add("check " + pwd); }
        }, false);
        helper.initPwdSetting();

        // Three points are too few, so isOk stays false.
        helper.validateForSetting(Arrays.asList(0, 1, 2));
        assertFalse(helper.isOk());
        helper.validateForSetting(Arrays.asList(0, 1, 2, 5));
        helper.validateForSetting(Arrays.asList(0, 1, 2, 4)); // differs: start over
        assertFalse(helper.isOk());
        helper.validateForSetting(Arrays.asList(0, 1, 2, 5));
        assertTrue(helper.isOk() && !helper.isFinish());
        helper.validateForSetting(Arrays.asList(0, 1, 2, 5));
        assertTrue(helper.isFinish());
        helper.validateForChecking(Arrays.asList(0, 1, 2, 5));

        StringBuilder md5 = new StringBuilder();
        // uid 42 followed by points 0, 1, 2 and 5 gives the hashed text 420125.
        for (byte b : MessageDigest.getInstance("MD5").digest("420125".getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        // No update call is expected, and the set call and the check call send identical hashes.
        assertEquals(Arrays.asList("set " + md5, "check " + md5), sent);
    }
}
