/*
 * Drives the launched game's GL surface view, renderer, Sound objects and property reader, and
 * checks what reaches the engine. Each engine() call returns the printed lines and clears the
 * buffer, so every assertion sees only what happened since the previous call. Touch events are
 * built with touch and queue in the renderer until onDrawFrame drains them.
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class GameScreenTest extends AppTest {

    @Test
    public void lifecycleReachesTheEngineAnalyticsAndIap() {
        Blammo blammo = launchGame();
        String started = engine();
        assertTrue(started, started.contains("engine: init appName=Campers! version=1.0"));
        assertTrue(started.contains("engine: resume"));
        assertTrue(Blammo.m_iap instanceof GoogleIAP);
        assertTrue(GluFlurry.flurry_isInit);

        // Each lifecycle step prints its own engine line. Pause also ends the Flurry session, stop
        // gives pauseApp, and destroy sets goingToDie while Blammo.instance still holds the
        // destroyed activity.
        game.pause();
        assertTrue(engine().contains("engine: pause"));
        assertFalse(GluFlurry.flurry_isInit);
        game.stop();
        assertTrue(engine().contains("engine: pauseApp"));
        game.destroy();
        assertTrue(Blammo.goingToDie);
        assertEquals(blammo, Blammo.instance);
    }

    /**
     * Builds a MotionEvent from x,y pairs, one pointer per pair with its id equal to its index.
     * For example, touch(t, t, a, 10, 10, 50, 50) gives pointer 0 at (10,10) and pointer 1 at
     * (50,50); an odd last value is dropped.
     */
    private static MotionEvent touch(long downTime, long eventTime, int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(downTime, eventTime, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesQueueWithTheirTapCountsAndAFrameDrainsThem() {
        BlammoOpenGLES20SurfaceView view = launchGame().mView;
        BlammoRenderer renderer = renderer();
        // A pointer-up for pointer index 1, with the index shifted into the action's index bits
        // above the action code.
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        view.onTouchEvent(touch(1000, 1000, MotionEvent.ACTION_DOWN, 100, 100));
        view.onTouchEvent(touch(1000, 1100, MotionEvent.ACTION_UP, 105, 105));         // tap
        view.onTouchEvent(touch(2000, 2000, MotionEvent.ACTION_DOWN, 100, 100));
        view.onTouchEvent(touch(2000, 2100, MotionEvent.ACTION_UP, 100, 130));         // swipe
        view.onTouchEvent(touch(3000, 3100, secondUp, 10, 10, 50, 50));                // second finger's tap
        view.onTouchEvent(touch(3200, 3250, secondUp, 10, 10, 50, 50));                // ... and double tap
        view.onTouchEvent(touch(5000, 5600, secondUp, 10, 10, 50, 50));                // held: no tap
        view.onTouchEvent(touch(5000, 5700, MotionEvent.ACTION_MOVE, 10, 10, 60, 60));

        // The eight queued events are: a down, then an up moved 5 pixels (tap 1); a down, then an
        // up moved 30 pixels (0). Next come a 100 ms second-finger up (tap 1) and a 50 ms up
        // starting 100 ms later (tap 2). Last come an up held 600 ms (0) and a move (0).
        int[] tapCounts = { 0, 1, 0, 0, 1, 2, 0, 0 };
        assertEquals(tapCounts.length, renderer.numPendingTouchEvents);
        for (int i = 0; i < tapCounts.length; i++)
            assertEquals("event " + i, tapCounts[i], renderer.pendingTouchEvents[i].tapCount);
        assertEquals(BlammoRenderer.BlammoTouchEventType.kBlammoTouchEvent_Up, renderer.pendingTouchEvents[4].type);
        assertEquals(2, renderer.pendingTouchEvents[7].numPoints);
        assertEquals(60f, renderer.pendingTouchEvents[7].y[1], 0f);

        // The queue holds 64 events. onTouchEvent returns true while there is room and false for
        // what would be the 65th, which is dropped.
        while (renderer.numPendingTouchEvents < 64)
            assertTrue(view.onTouchEvent(touch(6000, 6100, MotionEvent.ACTION_MOVE, 1, 1)));
        assertFalse(view.onTouchEvent(touch(6000, 6200, MotionEvent.ACTION_MOVE, 2, 2)));

        // Clears earlier output. One frame drains the whole queue, printing each touch before the
        // render line. split counts occurrences as pieces minus one, and since the output ends
        // with the render line no piece is lost.
        engine();
        renderer.onDrawFrame(null);
        String frame = engine();
        assertEquals(0, renderer.numPendingTouchEvents);
        // This is the double tap, reported for pointer index 1 at (50,50).
        assertTrue(frame.contains("engine: touch type=1 index=1 numPoints=1 tapCount=2 id1=(50.0,50.0)"));
        assertEquals(64, frame.split("engine: touch").length - 1);
        assertTrue(frame.endsWith("engine: render frame\n"));
    }

    @Test
    public void hardwareKeysAndCommittedTextReachTheRenderer() {
        BlammoOpenGLES20SurfaceView view = launchGame().mView;
        view.requestFocus();
        engine();

        // The view returns false, yet the key reaches the engine at once: action 0 is ACTION_DOWN
        // and 29 is KEYCODE_A's value.
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(engine().contains("engine: key action=0 keyCode=29 characters=null"));

        // Committed text reaches the engine only after the main looper idles, as one key line
        // carrying the whole string.
        view.onCreateInputConnection(new EditorInfo()).commitText("camp", 1);
        device.idle();
        assertTrue(engine().contains("engine: key action=2 keyCode=0 characters=camp"));
    }

    @Test
    public void soundPlaysOncePreparedAndItsCompletionReachesTheEngine() {
        Blammo blammo = launchGame();
        BlammoRenderer renderer = renderer();
        // The media reports a 500 ms duration and a 100 ms preparation delay. Idling 200 ms
        // therefore finishes preparation, and idling 1000 ms plays a non-looping track to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 100));

        Sound loop = new Sound("music/theme.ogg", 1, renderer, blammo);
        loop.startPlay(true);
        // Asked to play before preparation ends, the sound starts only once prepared, keeping the
        // looping flag given to startPlay.
        assertFalse(loop.isPlaying());
        device.idleFor(200);
        assertTrue(loop.isPlaying());
        assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(loop, "player")).isLooping());
        loop.pause();
        assertTrue(loop.isPaused());
        loop.stop();
        assertFalse(loop.isPlaying());

        // A sound already prepared when startPlay is called still gets looping set; one paused
        // before preparation ends does not start when preparation completes.
        Sound prepared = new Sound("music/theme.ogg", 3, renderer, blammo);
        device.idleFor(200);
        prepared.startPlay(true);
        assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(prepared, "player")).isLooping());
        Sound paused = new Sound("music/theme.ogg", 4, renderer, blammo);
        paused.startPlay(false);
        paused.pause();
        device.idleFor(200);
        assertFalse(paused.isPlaying());

        // The pointer set here comes back as the completion handle, and the player field is null
        // after completion.
        Sound once = new Sound("music/theme.ogg", 2, renderer, blammo);
        once.setPointer(7);
        once.startPlay(false);
        engine();
        device.idleFor(1000);
        assertTrue(engine().contains("engine: track complete handle=7"));
        assertNull(ReflectionHelpers.getField(once, "player"));
    }

    @Test
    public void readPropertiesTakesNameValueLines() throws Exception {
        Hashtable<String, String> properties = new Hashtable<String, String>();
        properties.put("Full-APK", "true");
        // The first line overrides the existing true despite its CR LF ending. The padded value is
        // trimmed to 42, and a value holding further colons is kept whole. Neither the comment
        // line nor the blank line adds a key, which leaves three.
        Blammo.readProperties(properties, new InputStreamReader(new ByteArrayInputStream(
                "Full-APK: false\r\n# no setting\nSummercamp-Data-SIZE:  42 \n\nUrl: http://cdn.example/x".getBytes())));
        assertEquals("false", properties.get("Full-APK"));
        assertEquals("42", properties.get("Summercamp-Data-SIZE"));
        assertEquals("http://cdn.example/x", properties.get("Url"));
        assertEquals(3, properties.size());
    }
}
