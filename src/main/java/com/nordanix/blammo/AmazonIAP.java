/*
 * Connects the IAP interface to the Amazon in-app purchasing SDK. onStart creates an observer and
 * registers it with PurchasingManager. The SDK's onSdkAvailable callback then sets the static
 * registration and sandbox flags, which makePurchase checks before it sends a request. Purchase
 * results arrive later in onPurchaseResponse, which queues successful receipts with Blammo.
 * onDestroy clears the flags, so makePurchase returns false until the SDK reports availability
 * again.
 */
package com.nordanix.blammo;

import android.os.Environment;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.nordanix.summercamp.SummercampApplication;

import java.io.File;

public class AmazonIAP implements IAP {
    public static String TAG = "AmazonIAP";

    /**
     * Set only by the observer's onSdkAvailable and cleared in onStart and onDestroy;
     * isBillingSupported returns it directly.
     */
    public static boolean m_isRegistered = false;
    private static boolean m_isSandbox = false;

    private AmazonPurchaseObserver m_amazonPurchaseObserver;

    public void onCreate() {
        log("onCreate()");
    }

    public void onStart() {
        log("onStart()");
        // Reset so billing reads as unsupported until the new observer receives onSdkAvailable.
        m_isRegistered = false;
        m_amazonPurchaseObserver = new AmazonPurchaseObserver();
        try {
            log("calling registerObserver");
            // If registration throws, the error is only printed, m_isRegistered stays false, and
            // every makePurchase call returns false.
            PurchasingManager.registerObserver(m_amazonPurchaseObserver);
        } catch (Exception e) {
            log("ERROR");
            e.printStackTrace();
        }
    }

    public void onResume() {
    }

    public void onDestroy() {
        log("onDestroy()");
        m_isRegistered = false;
        m_amazonPurchaseObserver = null;
        m_isSandbox = false;
    }

    public boolean isBillingSupported() {
        return m_isRegistered;
    }

    /**
     * Returns true only when the request was sent; whether the purchase went through is reported
     * later to onPurchaseResponse.
     */
    public boolean makePurchase(String id, int iap) {
        boolean success = false;
        log("Initiating purchase. id: " + id);

        if (!m_isRegistered) {
            log("Amazon is not registered.");
            log("Something is not right");
        } else {
            // first check if sandbox & JSON is present...
            if (m_isSandbox && !isJSONFilePresent()) {
                log("Sandbox without JSON file.");
            } else {
                try {
                    log("About to open dialog for: " + id);
                    // The id is lower-cased first, so an id of "GEMS" is requested as "gems".
                    PurchasingManager.initiatePurchaseRequest(id.toLowerCase());
                    success = true;
                } catch (Exception ex) {
                    log("Failed to initiate purchase request: " + ex.getMessage());
                }
            }
        }

        return success;
    }

    // Logging is disabled.
    private static void log(String str) {
    }

    /**
     * Looks for amazon.sdktester.json at the root of external storage; in sandbox mode
     * makePurchase sends nothing when it is absent.
     */
    private static boolean isJSONFilePresent() {
        log("isJSONFilePresent()");
        File f = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/amazon.sdktester.json");
        return f.exists();
    }

    private class AmazonPurchaseObserver extends BasePurchasingObserver {
        public AmazonPurchaseObserver() {
            // The SDK observer is bound to the activity held in
            // SummercampApplication.SummercampActivity.instance.
            super(SummercampApplication.SummercampActivity.instance);
            log("newAPO()");
        }

        public void onSdkAvailable(final boolean isSandboxMode) {
            log("onSdkAvailible() sandbox: " + isSandboxMode);
            // Stored so that makePurchase can require the tester JSON file in sandbox mode.
            m_isSandbox = isSandboxMode;
            m_isRegistered = true;

            // The SDK reports sandbox mode; this is only logged.
            if (isSandboxMode) {
                log("Release build wants to be used as sandbox....");
            }
            PurchasingManager.initiateGetUserIdRequest();
        }

        public void onItemDataResponse(final ItemDataResponse response) {
        }

        public void onPurchaseResponse(final PurchaseResponse response) {
            // Statuses other than SUCCESSFUL and FAILED fall through both branches with no action.
            final PurchaseResponse.PurchaseRequestStatus s = response.getPurchaseRequestStatus();
            log("PurchaseResponse: " + s);

            // On success, queue the purchase token and SKU as a pending transaction
            if (s == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                final Receipt r = response.getReceipt();

                // Token and SKU are joined with one space, so token "abc" and SKU "gems" become
                // "abc gems".
                Blammo.addPendingTransaction(r.getPurchaseToken() + " " + r.getSku());
            } else if (s == PurchaseResponse.PurchaseRequestStatus.FAILED) {
                // Something went quite wrong
                Blammo.dismissPleaseWait();
            }
        }
    }
}
