/*
 * Lifecycle hooks and purchase entry points that an in-app billing backend implements.
 */
package com.nordanix.blammo;

public interface IAP {

    void onCreate();
    void onDestroy();
    void onResume();
    void onStart();

    boolean isBillingSupported();
    boolean makePurchase(String imsProductId, int quantity);
}
