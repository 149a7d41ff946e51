package com.amazon.inapp.purchasing;

import android.content.Context;

/*
 * Stand-in for the Amazon In-App Purchasing SDK, with only the members the app calls. It answers
 * as the store would for a user who does not pay; see PurchasingManager.
 */
public abstract class BasePurchasingObserver {
    protected final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }
}
