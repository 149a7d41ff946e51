/*
 * Runs the game with the default market type, which gives GoogleIAP. Purchases go either through
 * the market that installMarket puts on the device or through PayingMarket, a binder that answers
 * billing requests in place of the store. The tests check observer callbacks, the billing log, the
 * please-wait dialog and the engine's printed lines.
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.billing.IMarketBillingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class GooglePurchaseTest extends AppTest {

    @Test
    public void billingSupportedReachesTheObserver() {
        Blammo blammo = launchGame();
        final List<Boolean> answers = new ArrayList<Boolean>();
        // Only onBillingSupported records anything; the other callbacks must be implemented for
        // PurchaseObserver and are ignored here.
        ResponseHandler.register(new PurchaseObserver(blammo, new Handler()) {
            public void onBillingSupported(boolean supported) {
                answers.add(supported);
            }
            public void onPurchaseStateChange(Consts.PurchaseState state, String itemId, int quantity, long time, String payload) {
            }
            public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode code) {
            }
            public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode code) {
            }
        });

        // The call answers true at once, while the registered observer gets its answer only after
        // the looper idles.
        assertTrue(Blammo.m_iap.isBillingSupported());
        device.idle();
        assertEquals(List.of(true), answers);
    }

    @Test
    public void anUnpaidPurchaseEndsCancelledAndClosesPleaseWait() {
        launchGame();
        Blammo.makePurchase("com.nordanix.summercamp.Marshmallows");
        Dialog pleaseWait = ShadowDialog.getLatestDialog();
        device.idle();

        // The request names the item in lower case, and the please-wait dialog captured before
        // idling is closed afterwards.
        assertEquals(1, logged("MarketBillingService", "REQUEST_PURCHASE from com.nordanix.summercamp item com.nordanix.summercamp.marshmallows"));
        assertFalse(pleaseWait.isShowing());
    }

    /** A market on which the user pays: the buy page leads to IN_APP_NOTIFY for a PURCHASED order. */
    private class PayingMarket extends IMarketBillingService.Stub {
        final List<String> confirmed = new ArrayList<String>();

        /**
         * Every request is answered with response code 0 and request id 5.
         */
        public Bundle sendBillingRequest(Bundle request) {
            String method = request.getString("BILLING_REQUEST");
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", 0);
            response.putLong("REQUEST_ID", 5);
            if (method.equals("REQUEST_PURCHASE")) {
                // The purchase intent broadcasts the notify action with notification id n1,
                // limited to this package, so when the app sends it the app receives the
                // notification as after a paid order.
                Intent notify = new Intent(Consts.ACTION_NOTIFY).setPackage(app.getPackageName()).putExtra("notification_id", "n1");
                response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(app, 0, notify, PendingIntent.FLAG_IMMUTABLE));
            } else if (method.equals("GET_PURCHASE_INFORMATION")) {
                // The request's nonce is echoed in the signed data with one order in purchase
                // state 0. It is sent back as a state-changed broadcast with an empty signature.
                String orders = "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[{\"notificationId\":\"n1\","
                        + "\"orderId\":\"o1\",\"productId\":\"com.nordanix.summercamp.marshmallows\","
                        + "\"purchaseTime\":1700000000000,\"purchaseState\":0}]}";
                app.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).setPackage(app.getPackageName())
                        .putExtra("inapp_signed_data", orders).putExtra("inapp_signature", ""));
            } else if (method.equals("CONFIRM_NOTIFICATIONS")) {
                // Records the notification ids the app confirms.
                confirmed.addAll(List.of(request.getStringArray("NOTIFY_IDS")));
            }
            return response;
        }
    }

    @Test
    public void aPaidPurchaseIsQueuedAndReachesTheEngineOnTheNextFrame() {
        // The paying market is installed before startGame, because launchGame would install the
        // default market instead.
        PayingMarket market = new PayingMarket();
        device.installMarket(market);
        startGame();
        Blammo.makePurchase("com.nordanix.summercamp.Marshmallows");
        Dialog pleaseWait = ShadowDialog.getLatestDialog();
        device.idle();

        assertFalse(pleaseWait.isShowing());
        // n1 being confirmed shows that the order went through the whole notify, information and
        // confirm exchange.
        assertEquals(List.of("n1"), market.confirmed);
        engine();
        renderer().onDrawFrame(null);
        // Clears earlier output. The frame delivers the queued transaction with the product id in
        // upper case and the order's purchaseTime as transaction id, then empties
        // pendingTransactions.
        assertTrue(engine().contains("engine: transaction productId=com.nordanix.summercamp.MARSHMALLOWS transactionId=1700000000000"));
        assertTrue(Blammo.pendingTransactions.isEmpty());
    }
}
