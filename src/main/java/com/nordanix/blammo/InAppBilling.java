/*
 * An Activity subclass that holds static handler, billing-service and context fields and has no
 * methods of its own.
 */
package com.nordanix.blammo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.vending.billing.IMarketBillingService;

public class InAppBilling  extends Activity {

    private static Handler mHandler;
    private static IMarketBillingService mService;
    public static Context mContext;

}
