/*
 * Calls UpdatePolicy and UpdateRelease directly, without Robolectric, with times counted in hours
 * from a point 1 000 hours in.
 */
package ee.talnotor.abiline;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** When updates are checked and noticed, and which release data is accepted. */
public final class UpdateRulesTest {
    private static final long HOUR = 60 * 60_000L;

    /**
     * The first argument is now. With both others 24 hours back a check is due, and with both 5
     * hours back it is not. With the second 30 hours back, a third 1 hour back is not yet due but
     * 3 hours back is. Values later than now count as due.
     */
    @Test public void checksAboutDailyAndRetriesSoonerAfterAFailure() {
        long now = 1_000 * HOUR;
        assertTrue(UpdatePolicy.due(now, 0, 0));
        assertFalse(UpdatePolicy.due(now, now - 5 * HOUR, now - 5 * HOUR));
        assertTrue(UpdatePolicy.due(now, now - 24 * HOUR, now - 24 * HOUR));
        assertFalse(UpdatePolicy.due(now, now - 30 * HOUR, now - HOUR));
        assertTrue(UpdatePolicy.due(now, now - 30 * HOUR, now - 3 * HOUR));
        assertTrue("a clock that went back", UpdatePolicy.due(now, now + 5 * HOUR, now + 5 * HOUR));
    }

    /**
     * notify needs an available version newer than the installed one and different from the last
     * one noticed. So 4 is not shown again once 4 was noticed, but 5 is.
     */
    @Test public void noticesEachNewVersionOnce() {
        assertTrue(UpdatePolicy.newer(3, 4));
        assertFalse(UpdatePolicy.newer(4, 4));
        assertTrue(UpdatePolicy.notify(3, 4, 0));
        assertFalse(UpdatePolicy.notify(3, 4, 4));
        assertTrue(UpdatePolicy.notify(3, 5, 4));
        assertFalse(UpdatePolicy.notify(5, 5, 0));
    }

    @Test public void readsReleaseDataAndRejectsBadVersions() throws Exception {
        // A leading # line does not disturb parsing, and download builds its address from
        // versionName.
        UpdateRelease release = UpdateRelease.metadata("# release\nversionCode=12\nversionName=1.2\n");
        assertEquals(12, release.code);
        assertEquals("https://updates.example/download/my-assistant-1.2.apk", release.download());
        UpdateRelease legacy = UpdateRelease.legacyPage("<html><body><p>Version 1.3 (13)</p></body></html>");
        assertEquals(13, legacy.code);
        assertEquals("1.3", legacy.name);
        // Refused inputs are a negative code, a name with a path, and a missing code. The
        // constructor itself also refuses a name containing '/' and '?'.
        for (String bad : new String[]{"versionCode=-1\nversionName=1.2", "versionCode=12\nversionName=../x", "versionName=1.2"}) {
            try {
                UpdateRelease.metadata(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {}
        }
        try {
            new UpdateRelease(12, "1.2/evil?x");
            fail();
        } catch (IllegalArgumentException expected) {}
    }
}
