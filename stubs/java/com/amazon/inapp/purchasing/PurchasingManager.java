package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/*
 * Stand-in for the Amazon In-App Purchasing SDK, with only the members the app calls. It answers
 * as the store would for a user who does not pay; see PurchasingManager.
 */
public final class PurchasingManager {
    private static final String TAG = "PurchasingManager";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static BasePurchasingObserver sObserver;
    private static int sNextRequestId = 1;

    private PurchasingManager() {
    }

    /** Answers later on the main thread: the SDK is available, not in sandbox mode. */
    public static void registerObserver(final BasePurchasingObserver observer) {
        Log.i(TAG, "registerObserver");
        sObserver = observer;
        sMainHandler.post(new Runnable() {
            public void run() {
                observer.onSdkAvailable(false);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = nextRequestId();
        Log.i(TAG, "initiateGetUserIdRequest " + requestId);
        final BasePurchasingObserver observer = sObserver;
        sMainHandler.post(new Runnable() {
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse("stand-in-user"));
            }
        });
        return requestId;
    }

    /** Nobody pays here: every purchase is answered FAILED, later on the main thread. */
    public static String initiatePurchaseRequest(String sku) {
        final String requestId = nextRequestId();
        Log.i(TAG, "initiatePurchaseRequest " + sku + " " + requestId);
        final BasePurchasingObserver observer = sObserver;
        sMainHandler.post(new Runnable() {
            public void run() {
                observer.onPurchaseResponse(new PurchaseResponse(requestId,
                        PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    private static synchronized String nextRequestId() {
        return String.valueOf(sNextRequestId++);
    }
}
