/*
 * Runs the game with market type 1, which makes Blammo pick AmazonIAP. Purchases are checked
 * through the PurchasingManager log and the engine's printed lines. Purchase responses are fed
 * straight into the observer that the IAP object keeps in a private field.
 */
package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class AmazonPurchaseTest extends AppTest {

    @Before
    public void amazonBuild() {
        Blammo.m_marketType = 1;
    }

    private BasePurchasingObserver observer() {
        return ReflectionHelpers.getField(Blammo.m_iap, "m_amazonPurchaseObserver");
    }

    @Test
    public void anUnpaidPurchaseFailsAndClosesPleaseWait() {
        launchGame();
        assertTrue(Blammo.m_iap instanceof AmazonIAP);
        assertTrue(Blammo.m_iap.isBillingSupported());

        Blammo.makePurchase("com.nordanix.summercamp.Marshmallows");
        Dialog pleaseWait = ShadowDialog.getLatestDialog();
        device.idle();
        // The logged product id is lower case although makePurchase got a mixed-case name; the
        // please-wait dialog captured before idling is closed once the unpaid request fails.
        assertEquals(1, logged("PurchasingManager", "initiatePurchaseRequest com.nordanix.summercamp.marshmallows"));
        assertFalse(pleaseWait.isShowing());
    }

    @Test
    public void aSuccessfulPurchaseReachesTheEngineOnTheNextFrame() {
        launchGame();
        observer().onPurchaseResponse(new PurchaseResponse("9", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                new Receipt("com.nordanix.summercamp.marshmallows", "token42")));
        // Clears earlier output. The transaction shows up only when a frame is drawn, with the
        // product id in upper case and the receipt token as its transaction id.
        engine();
        renderer().onDrawFrame(null);
        assertTrue(engine().contains("engine: transaction productId=com.nordanix.summercamp.MARSHMALLOWS transactionId=token42"));
    }

    @Test
    public void theSandboxWithoutItsJsonFileSendsNoRequest() {
        launchGame();
        // True reports sandbox mode; here makePurchase returns false and no purchase request is
        // logged.
        observer().onSdkAvailable(true);
        assertFalse(Blammo.m_iap.makePurchase("com.nordanix.summercamp.Marshmallows", 1));
        assertEquals(0, logged("PurchasingManager", "initiatePurchaseRequest"));
    }
}
