package com.amazon.inapp.purchasing;

/*
 * Stand-in for the Amazon In-App Purchasing SDK, with only the members the app calls. It answers
 * as the store would for a user who does not pay; see PurchasingManager.
 */
public class Receipt {
    private final String sku;
    private final String purchaseToken;

    public Receipt(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
