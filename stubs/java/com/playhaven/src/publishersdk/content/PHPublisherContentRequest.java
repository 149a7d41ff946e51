package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the PlayHaven SDK's content request. It has no ads to show: a placement is
 * dismissed as it is sent, and that time is what didDismissContentWithin measures.
 */
public class PHPublisherContentRequest {
    private static volatile long sLastDismissed = -1;

    private final String mPlacement;
    private boolean mOverlayImmediately;

    public PHPublisherContentRequest(Activity activity, String placement) {
        mPlacement = placement;
    }

    public void setOverlayImmediately(boolean overlayImmediately) {
        mOverlayImmediately = overlayImmediately;
    }

    public void send() {
        Log.i("PlayHavenSDK", "content request " + mPlacement + ", overlay immediately " + mOverlayImmediately);
        sLastDismissed = SystemClock.elapsedRealtime();
    }

    public static boolean didDismissContentWithin(long milliseconds) {
        return sLastDismissed >= 0 && SystemClock.elapsedRealtime() - sLastDismissed <= milliseconds;
    }
}
