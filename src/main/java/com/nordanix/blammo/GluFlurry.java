/*
 * Wraps FlurryAgent in static calls that share one flag, flurry_isInit. init starts a session only
 * while the flag is clear, choosing a live key by market code or else the first stage key, and
 * stores that key under ACTIVE_KEY in the private "aflurry" preferences. destroy, which pause
 * calls, ends the session, clears the flag and removes the stored key. Logging and error calls are
 * forwarded only while the flag is set, and resume() runs init again with the market code kept
 * from the previous init.
 */
package com.nordanix.blammo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class GluFlurry {

    // Flurry constants
    public static final String EVENT_NATIVE_START = "EVENT_NATIVE_START";
    public static final String EVENT_APP_START = "EVENT_JAVA_START";
    public static final String EVENT_OF_USER_AVOIDED_LOGIN = "EVENT_OPENFEINT_USER_DIDNT_LOGIN";
    public static final String EVENT_OF_LOGIN = "EVENT_OPENFEINT_LOGIN";
    public static final String EVENT_OF_LOGOUT = "EVENT_OPENFEINT_EXPLICIT_USER_LOGOUT";
    public static final String PARAM_STRING = "string";
    public static final String PARAM_LONG = "long";

    public static final String TAG = "GluFlurry";

    /**
     * Market code from the last init call, or -1 when it had none; resume() passes it back to
     * init.
     */
    private static int curMarketType;

    /**
     * Shared across calls: logEvent(key, l, s) overwrites the long and string entries each time,
     * and a DEVICE_ROOTED entry, once added, stays for later events.
     */
    public static final Map<String, String> PARAM_MAP = new HashMap<String, String>();

    // stored sequentially by market code
    private static final String[] FLURRY_STAGE_KEYS = { "YOUR_FLURRY_STAGE_KEY_0", "YOUR_FLURRY_STAGE_KEY_1" };
    private static final String[] FLURRY_LIVE_KEYS = { "YOUR_FLURRY_LIVE_KEY_0", "YOUR_FLURRY_LIVE_KEY_1" };

    private static final String SHAREDPREF_NAME = "aflurry";
    private static final String SHAREDPREF_KEY_ACTIVEKEY = "ACTIVE_KEY";

    public static boolean flurry_isInit = false;

    public static void resume() {
        init(Blammo.instance, curMarketType);
    }

    /**
     * A code of 0 or more selects FLURRY_LIVE_KEYS[curMarketType_] and must be below 2; any other
     * code selects the first stage key. Example: init(ctx, 1) uses live key 1 and keeps 1, so
     * resume() picks it again. While a session is active, nothing starts.
     */
    public static void init(Context context, int curMarketType_) {

        curMarketType = -1;
        Log.d(TAG, "Flurry init?");

        String packageToUse = context.getPackageName();

        String curKey = FLURRY_STAGE_KEYS[0];

        if (curMarketType_ > -1) {
            curKey = FLURRY_LIVE_KEYS[curMarketType_];
            curMarketType = curMarketType_;
        }

        if (curKey != null && flurry_isInit == false) {
            Log.d(TAG, "Yep, enabled! " + curKey + "    package=" + packageToUse);

            FlurryAgent.setLogEnabled(false);
            FlurryAgent.onStartSession(context, curKey);
            flurry_isInit = true;

            // Stash the active key in the SharedPrefs

            SharedPreferences prefs = Blammo.instance.getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(SHAREDPREF_KEY_ACTIVEKEY, curKey);
            edit.commit();
        }
        else {
            if (flurry_isInit == false)
                Log.d(TAG, "No flurry key for... " + packageToUse);
        }
    }

    /**
     * Ends the session through destroy(); a later resume() starts a new one.
     */
    public static void pause()
    {
        destroy();
    }

    public static void destroy() {

        Log.d(TAG, "Flurry destroy?");

        if (flurry_isInit) {
            Log.d(TAG, "Yep, Flurry destroy!");

            FlurryAgent.onEndSession(Blammo.instance);
            flurry_isInit = false;

            SharedPreferences prefs = Blammo.instance.getSharedPreferences(SHAREDPREF_NAME,
                  Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(SHAREDPREF_KEY_ACTIVEKEY);
            edit.commit();
        }
    }

    /**
     * Returns 1 when the event was sent and 0 when no session is active.
     */
    public static int logEvent(String key) {
        return logEvent(key, 0, null);
    }

    public static int logEvent(String key, long l, String s) {

        int toReturn = 0;

        if (flurry_isInit == true) {
             Log.d(TAG, "Logging Flurry event: " + key + "   long: " + l + "   string: " + (s == null ? "null" : s));

            PARAM_MAP.put(PARAM_LONG, "" + l);
            PARAM_MAP.put(PARAM_STRING, s == null ? "" : s);

            if (EVENT_NATIVE_START.equals(key)) {
                PARAM_MAP.put("DEVICE_ROOTED", Boolean.toString(Blammo.isRooted()));
            }

            FlurryAgent.logEvent(key, PARAM_MAP);
            toReturn = 1;
        }

        return toReturn;
    }

    /**
     * Keys and values must be non-null, since toString() is called on each.
     */
    public static Map<String, String> makeStringMap(Map parameters)
    {
      HashMap<String, String> returnMap = new HashMap<String, String>(parameters.size());
      for (Object key : parameters.keySet())
      {
        returnMap.put(key.toString(), parameters.get(key).toString());
      }
      
      return returnMap;
    }

    /**
     * Builds a new string map on each call, leaving PARAM_MAP untouched; with no session, the
     * event is dropped and nothing reports it.
     */
    public static void logEvent(String key, Map parameters) {
      if (flurry_isInit == true)
      {
        Map<String, String> stringMap = makeStringMap(parameters);

        if (EVENT_NATIVE_START.equals(key))
        {
          stringMap.put("DEVICE_ROOTED", Boolean.toString(Blammo.isRooted()));
        }
        FlurryAgent.logEvent(key, stringMap);
      }
    }

    /**
     * e.toString() is sent as both trailing arguments.
     */
    public static void reportError(String localizedMessage, Exception e) {
        if (flurry_isInit) {
            FlurryAgent.onError(localizedMessage, e.toString(), e.toString());
        }
    }
}
