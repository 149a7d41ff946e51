package com.nordanix.blammo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine's activity: owns the market's IAP, the analytics session, the ad SDK connection and
 * the game view, and offers the engine its static helpers.
 */
public class Blammo extends Activity {

    public static Blammo instance = null;
    /** 1 = Amazon, 0 = Google */
    public static int m_marketType = 0;
    /** The expansion data is inside the APK. */
    public static boolean embeddedOBB = false;
    public static boolean goingToDie = false;
    public static int m_purchasingState = 0;
    /** The CDN's folder for this build: the manifest's versionCode. */
    public static final int URL_VERSION_CODE = 1;
    public static final String BLPK_SAVE_FOLDER = "/sdcard/nordanix/summercamp";

    private static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
    private static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";

    /** Purchases the market confirmed, waiting for the engine's next frame. */
    static final Vector<IAPSingleItem> pendingTransactions = new Vector<IAPSingleItem>();
    static IAP m_iap;
    private static ProgressDialog mPleaseWait;

    protected int mIcon;
    BlammoOpenGLES20SurfaceView mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        goingToDie = false;

        m_iap = (m_marketType == 1) ? new AmazonIAP() : new GoogleIAP();
        m_iap.onCreate();

        GluFlurry.init(this, m_marketType);
        GluFlurry.logEvent(GluFlurry.EVENT_APP_START);

        TapjoyConnect.requestTapjoyConnect(this, TAPJOY_APP_ID, TAPJOY_SECRET_KEY);

        mView = new BlammoOpenGLES20SurfaceView(this, mIcon);
        setContentView(mView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_iap.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_iap.onResume();
        mView.onResume();
    }

    @Override
    protected void onPause() {
        mView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mView.pauseApp();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        goingToDie = true;
        m_iap.onDestroy();
        GluFlurry.destroy();
        super.onDestroy();
    }

    /** The engine's way to buy: shows "please wait" until the market answers. */
    public static void makePurchase(final String productId) {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                mPleaseWait = ProgressDialog.show(instance, "", "Please wait...", true);
                if (!m_iap.makePurchase(productId, 1))
                    dismissPleaseWait();
            }
        });
    }

    public static void dismissPleaseWait() {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (mPleaseWait != null) {
                    mPleaseWait.dismiss();
                    mPleaseWait = null;
                }
            }
        });
    }

    /** Queues a "transactionId productId" line for the engine. */
    public static void addPendingTransaction(String line) {
        Log.i("Blammo", "pending transaction: " + line);
        pendingTransactions.add(new IAPSingleItem(line));
        dismissPleaseWait();
    }

    /** One line without its line end, or null at the end of the stream. */
    public static String readLine(InputStreamReader isr) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = isr.read()) != -1 && c != '\n') {
            if (c != '\r')
                sb.append((char) c);
        }
        if (c == -1 && sb.length() == 0)
            return null;
        return sb.toString();
    }

    /** Reads lines "Name: value" into the table; a later line overrides an earlier one. */
    public static void readProperties(Hashtable<String, String> properties, InputStreamReader isr) throws IOException {
        String line;
        while ((line = readLine(isr)) != null) {
            int colon = line.indexOf(':');
            if (colon > 0)
                properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }

    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
            return true;
        String[] folders = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/bin/" };
        for (String folder : folders) {
            if (new File(folder + "su").exists())
                return true;
        }
        return false;
    }
}
