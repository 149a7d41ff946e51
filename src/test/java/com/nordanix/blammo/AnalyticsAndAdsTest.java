/*
 * Checks the session rules of the Flurry wrapper and the request throttling of the PlayHaven
 * wrapper through their log tags. Pause and resume are driven through the game controller, and
 * time through the shadow clock.
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.playhaven.src.common.PHConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class AnalyticsAndAdsTest extends AppTest {

    @Test
    public void flurryKeepsOneSessionPerMarketKey() {
        Blammo blammo = launchGame();
        assertEquals(1, logged("FlurryAgent", "onStartSession YOUR_FLURRY_LIVE_KEY_0"));
        assertEquals(1, logged("FlurryAgent", "logEvent EVENT_JAVA_START"));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(
                item -> item.msg.startsWith("logEvent EVENT_NATIVE_START") && item.msg.contains("DEVICE_ROOTED=")));

        // A second init while a session is open starts no new session, yet the key it passes is
        // the one used by the session that resume opens.
        GluFlurry.init(blammo, 1);
        assertEquals(0, logged("FlurryAgent", "YOUR_FLURRY_LIVE_KEY_1"));

        game.pause();
        assertEquals(1, logged("FlurryAgent", "onEndSession"));
        // An event logged while paused returns 0 and never reaches FlurryAgent, not even in the
        // later sessions.
        assertEquals(0, GluFlurry.logEvent("EVENT_WHILE_PAUSED"));
        game.resume();
        assertEquals(1, logged("FlurryAgent", "onStartSession YOUR_FLURRY_LIVE_KEY_1"));

        GluFlurry.destroy();
        // After destroy, init with -1 opens a session with the stage key.
        GluFlurry.init(blammo, -1);
        assertEquals(1, logged("FlurryAgent", "onStartSession YOUR_FLURRY_STAGE_KEY_0"));
        assertEquals(0, logged("FlurryAgent", "EVENT_WHILE_PAUSED"));
    }

    @Test
    public void playHavenOpensAndDropsAShowWithinTenSecondsOfADismissal() throws Exception {
        launchGame();
        GluPlayHaven.Init("token", "secret");
        device.idle();
        assertEquals("secret", PHConfig.secret);
        assertEquals(1, logged("PlayHavenSDK", "open request, token token"));

        // The content request is sent in the background, hence waitFor. A second Show straight
        // after is rejected, and 11 seconds later on the shadow clock one goes through.
        GluPlayHaven.Show("level_end");
        assertTrue(device.waitFor(() -> logged("PlayHavenSDK", "content request level_end") == 1));
        GluPlayHaven.Show("level_start");
        assertEquals(1, logged("PlayHaven", "rejecting new request"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        GluPlayHaven.Show("level_start");
        assertTrue(device.waitFor(() -> logged("PlayHavenSDK", "content request level_start") == 1));
    }
}
