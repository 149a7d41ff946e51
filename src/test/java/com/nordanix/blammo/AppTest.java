package com.nordanix.blammo;

import android.app.Application;
import android.content.Intent;

import com.nordanix.summercamp.Device;
import com.nordanix.summercamp.SummercampApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What the tests share: the device, the game screen, and what reached the engine and the SDKs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected Device device;
    protected ActivityController<? extends Blammo> game;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        Blammo.goingToDie = false; // each test is a new process; an earlier test's game has ended
        device = new Device(app);
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDownDevice() {
        if (game != null && !game.get().isDestroyed())
            game.pause().stop().destroy();
        Blammo.pendingTransactions.clear();
        System.setOut(stdout);
    }

    /** The game screen as DownloaderActivity starts it, with the stand-in market on the device. */
    protected Blammo launchGame() {
        device.installMarket();
        return startGame();
    }

    protected Blammo startGame() {
        game = device.launch(SummercampApplication.SummercampActivity.class,
                new Intent(app, SummercampApplication.SummercampActivity.class));
        return game.get();
    }

    protected BlammoRenderer renderer() {
        return ReflectionHelpers.getField(game.get().mView, "mBlammoRenderer");
    }

    /** Lines the engine stand-in printed since the last call. */
    protected String engine() {
        String lines = printed.toString();
        printed.reset();
        return lines;
    }

    protected static int logged(String tag, String text) {
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }
}
