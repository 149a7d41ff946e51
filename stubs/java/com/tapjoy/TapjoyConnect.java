package com.tapjoy;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for the Tapjoy SDK, with only the members the app calls: connecting makes the
 * instance, whose user id is this device's ANDROID_ID. It contacts no server.
 */
public final class TapjoyConnect {
    private static TapjoyConnect sInstance;

    private final Context mContext;

    private TapjoyConnect(Context context) {
        mContext = context;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.i("TapjoyConnect", "requestTapjoyConnect " + appId);
        sInstance = new TapjoyConnect(context.getApplicationContext());
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public String getUserID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
