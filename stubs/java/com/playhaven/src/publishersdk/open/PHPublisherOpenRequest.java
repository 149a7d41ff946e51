package com.playhaven.src.publishersdk.open;

import android.content.Context;
import android.util.Log;

import com.playhaven.src.common.PHConfig;

/**
 * Stand-in for the PlayHaven SDK's open request: it logs the request and sends nothing.
 */
public class PHPublisherOpenRequest {

    public PHPublisherOpenRequest(Context context) {
    }

    public void send() {
        Log.i("PlayHavenSDK", "open request, token " + PHConfig.token);
    }
}
