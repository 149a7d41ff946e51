package com.nordanix.summercamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The device's part under Robolectric, for the start and the tests: it runs the activities and
 * services the app starts, and binds the market's billing service.
 */
public class Device {
    public static final Intent MARKET_BILLING = new Intent("com.android.vending.billing.MarketBillingService.BIND")
            .setPackage("com.android.vending");

    private final Application app;
    private final ShadowApplication shadowApp;
    private final Set<ComponentName> running = new HashSet<ComponentName>();

    public Device(Application app) {
        this.app = app;
        this.shadowApp = shadowOf(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** Google Play on the device: binding the market billing service reaches this binder. */
    public void installMarket(IMarketBillingService.Stub market) {
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(MARKET_BILLING,
                new ComponentName("com.android.vending", "MarketBillingService"), market);
    }

    /** The stand-in market. */
    public void installMarket() {
        MarketBillingService market = Robolectric.buildService(MarketBillingService.class).create().get();
        installMarket((IMarketBillingService.Stub) market.onBind(MARKET_BILLING));
    }

    /** The store puts the main expansion file in the app's OBB folder. */
    public File deliverExpansionFile(long size) throws IOException {
        File file = new File(Helpers.generateSaveFileName(app,
                Helpers.getExpansionAPKFileName(app, true, Integer.parseInt(app.getString(R.string.obb_version_code)))));
        file.getParentFile().mkdirs();
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(size);
        }
        return file;
    }

    /** Runs an activity as the system does, starting the services its creation asked for. */
    public <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        startServices();
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        idle();
        return controller;
    }

    @SuppressWarnings("unchecked")
    public ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Creates and starts each service of the app's that it started, and makes binding it reach it.
     * (Robolectric lists bound services here too, and the other apps' ones have no component.)
     */
    public void startServices() {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getComponent() == null || !running.add(intent.getComponent()))
                continue;
            try {
                ServiceController<?> service = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class),
                        intent).create().startCommand(0, 1);
                IBinder binder = service.get().onBind(intent);
                shadowApp.setComponentNameAndServiceForBindService(intent.getComponent(), binder);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(10);
        }
        return false;
    }
}
