/*
 * Each request subclass builds its own bundle and sends it through the static
 * IMarketBillingService binder. runRequest either sends at once or queues the request and binds,
 * and onServiceConnected then drains the queue. Requests that get a real request id are kept in
 * mSentRequests until checkResponseCode removes them and passes the code on. BillingReceiver calls
 * the package-private methods from broadcasts, and results go to ResponseHandler. The binder, the
 * queue, the sent table and the nonce source are static, so every instance shares them. setContext
 * must come before any request, because building and binding both use mContext.
 */
package com.nordanix.blammo;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Speaks the market's in-app billing protocol, version 2, through IMarketBillingService.
 * Requests wait while the market's service is being bound and run once it is connected; the
 * market answers a sent request later with a RESPONSE_CODE broadcast naming its request id.
 */
public class BillingService implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * Null means unconnected. It is cleared on disconnect, on unbind and on a RemoteException, so
     * the next request binds again.
     */
    private static IMarketBillingService mService;
    private static final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Holds requests by the id the market returned, until the matching RESPONSE_CODE broadcast
     * arrives.
     */
    private static final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Context mContext;

    abstract class BillingRequest {
        /** Sends the request now if the market is connected, else once it is. */
        public boolean runRequest() {
            if (mService != null)
                return runIfConnected();
            // Every request made while unconnected is queued and also calls bindService again.
            mPendingRequests.add(this);
            return bindToMarketBillingService();
        }

        boolean runIfConnected() {
            try {
                long requestId = run();
                // Requests answered in the send call itself return the invalid id and are not
                // kept, because no RESPONSE_CODE will be matched to them.
                if (requestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID)
                    mSentRequests.put(requestId, this);
                return true;
            } catch (RemoteException e) {
                Log.w(TAG, "market billing service failed", e);
                // Dropping the binder makes later requests rebind. This request is not queued
                // again, and the false result also stops the drain loop in onServiceConnected.
                mService = null;
                return false;
            }
        }

        /**
         * Every request carries the method, API version 2 and this app's package name; subclasses
         * add their own keys.
         */
        protected Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.API_VERSION);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
            return request;
        }

        /** Sends the request; returns the market's request id, or BILLING_RESPONSE_INVALID_REQUEST_ID. */
        protected abstract long run() throws RemoteException;

        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
        }
    }

    class CheckBillingSupported extends BillingRequest {
        protected long run() throws RemoteException {
            // The market answers this method in the returned bundle, so the result is posted
            // straight to the observer.
            Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String itemId, String developerPayload) {
            mProductId = itemId;
            mDeveloperPayload = developerPayload;
        }

        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            if (mDeveloperPayload != null)
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            Bundle response = mService.sendBillingRequest(request);
            PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            // Without a buy page the request is not kept, so no response callback follows for it.
            if (pendingIntent == null) {
                Log.e(TAG, "no buy page for " + mProductId);
                return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
            }
            // The buy page is opened at once through the registered observer's activity, before
            // the market's RESPONSE_CODE arrives.
            ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            // A fresh random nonce is added to each restore request.
            request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
            return mService.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /** GET_PURCHASE_INFORMATION and CONFIRM_NOTIFICATIONS: requests about notifications. */
    class NotificationsRequest extends BillingRequest {
        private final String mMethod;
        private final String[] mNotifyIds;

        NotificationsRequest(String method, String[] notifyIds) {
            mMethod = method;
            mNotifyIds = notifyIds;
        }

        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle(mMethod);
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
            return mService.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public void unbind() {
        try {
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // this one never bound the market
        }
        // The binder is static, so clearing it makes every instance bind again on its next
        // request.
        mService = null;
    }

    /** IN_APP_NOTIFY: asks the market for what the notification is about. */
    void getPurchaseInformation(String notifyId) {
        new NotificationsRequest("GET_PURCHASE_INFORMATION", new String[] { notifyId }).runRequest();
    }

    /** PURCHASE_STATE_CHANGED: each order reaches the observer, then the notifications are confirmed. */
    void purchaseStateChanged(String signedData) {
        ArrayList<String> notifyIds = new ArrayList<String>();
        try {
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // Orders without a notificationId are still reported, but are not confirmed.
                if (order.has("notificationId"))
                    notifyIds.add(order.getString("notificationId"));
                // Quantity is always 1, an out-of-range state becomes CANCELED, and a missing
                // developerPayload becomes null.
                ResponseHandler.purchaseResponse(Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), 1, order.getLong("purchaseTime"),
                        order.optString("developerPayload", null));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad purchase data", e);
            // Orders before the bad entry have already been posted, but no notification is
            // confirmed.
            return;
        }
        // Confirmation goes out only after every order has been handed on. With no ids, nothing is
        // sent.
        if (!notifyIds.isEmpty())
            new NotificationsRequest("CONFIRM_NOTIFICATIONS", notifyIds.toArray(new String[0])).runRequest();
    }

    /** RESPONSE_CODE: the final answer to a request that was sent. */
    void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
        // Removing the entry means each id is answered at most once; unknown ids are dropped
        // silently.
        BillingRequest request = mSentRequests.remove(requestId);
        if (request != null)
            request.responseCodeReceived(responseCode);
    }

    private boolean bindToMarketBillingService() {
        try {
            // setPackage limits the bind to the market's package. bindService returns false when
            // no such service can be bound.
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "could not bind the market billing service", e);
            return false;
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        BillingRequest request;
        // Requests run in queue order. If one fails and clears mService, the rest stay queued
        // until the next connection.
        while (mService != null && (request = mPendingRequests.poll()) != null)
            request.runIfConnected();
    }

    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }
}
