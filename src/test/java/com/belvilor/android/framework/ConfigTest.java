/*
 * Checks Config against the shipped assets/config.xml, which Application.onCreate has already
 * read, and against XML built by xml. A second file replaces each value it sets: client tag,
 * platform, profiles, database, log, polling, video auth URL and image colours. A polling element
 * whose interval is not a number must throw with the message parse config error.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Wraps the elements in an XML declaration and a configs root, as UTF-8 bytes, so each test
     * lists only the elements it needs.
     */
    private static InputStream xml(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?><configs>" + body + "</configs>")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startReadsTheShippedConfigAndAFileOverridesIt() throws Exception {
        // Application.onCreate ran Config.init on assets/config.xml
        assertEquals("firebull.db", Config.DEFAULT_DATABASE);
        // 3600000 ms is one hour.
        assertEquals(3600000L, Config.POLLING_INTERVAL);

        Config.readConfigXml(xml(
                "<config client-tag=\"tag1\" platform=\"pf\" profiles=\"general_men\"/>"
                + "<database name=\"other.db\"/>"
                + "<log tag=\"logtag\" closed=\"false\" analytics=\"false\"/>"
                + "<polling handler=\"a.B\" interval=\"5000\"/>"
                + "<video auth-url=\"http://127.0.0.1:9/\"/>"
                + "<imgcolor value=\"#111111;#222222\"/>"));
        assertEquals("tag1", Config.CLIENT_TAG);
        assertEquals("pf", Config.PLATFORM);
        assertEquals("general_men", Config.DEFAULT_PROFILES);
        assertEquals("other.db", Config.DEFAULT_DATABASE);
        assertEquals("logtag", Config.LOG_TAG);
        assertEquals(false, Config.ANALYTICS);
        assertEquals("a.B", Config.ALARM_POLLING_HANDLER);
        assertEquals(5000L, Config.POLLING_INTERVAL);
        assertEquals("http://127.0.0.1:9/au/", Config.getAuthUrl());
        // Either colour of the ;-separated list may be picked, so the test only checks that the
        // result is one of the two.
        assertTrue(Arrays.asList("#111111", "#222222").contains(Application.getInstance().getImageColor()));
    }

    @Test
    public void pollingWithoutNumericIntervalFails() throws Exception {
        try {
            Config.readConfigXml(xml("<polling handler=\"a.B\" interval=\"soon\"/>"));
            // fail throws an AssertionError, which catch (Exception) does not catch, so a parse
            // that does not throw still fails the test.
            fail("a polling element without a numeric interval must fail");
        } catch (Exception e) {
            assertEquals("parse config error", e.getMessage());
        }
    }
}
