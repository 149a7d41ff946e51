package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/*
 * Stand-in for the APK expansion downloader library, with only the members the app calls. Its
 * DownloaderService does the work up to the licence check, which the licence server stand-in
 * always refuses, so it never downloads.
 */
public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final String PARAM_OVERALL_TOTAL = "overallTotal";
    public static final String PARAM_OVERALL_PROGRESS = "overallProgress";
    public static final String EXTRA_PENDING_INTENT = "EPI";

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    /**
     * Starts the download service when the expansion files still have to come. This stand-in keeps
     * no record of a licensed download, so a licence check is always needed first.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    /** The same, for an alarm's intent that carries the client's PendingIntent. */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws NameNotFoundException {
        PendingIntent notificationClient = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, notificationClient, serviceClass);
    }

    /** The client's end of the connection: binds the service and hands its messages to the client. */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new ClientStub(client, serviceClass);
    }

    private static class ClientStub extends Handler implements IStub, ServiceConnection {
        private final IDownloaderClient mClient;
        private final Class<?> mServiceClass;
        private final Messenger mMessenger = new Messenger(this);
        private boolean mBound;

        ClientStub(IDownloaderClient client, Class<?> serviceClass) {
            super(Looper.getMainLooper());
            mClient = client;
            mServiceClass = serviceClass;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                mClient.onDownloadStateChanged(msg.arg1);
            else if (msg.what == MSG_ONDOWNLOADPROGRESS)
                mClient.onDownloadProgress(new DownloadProgressInfo(msg.getData().getLong(PARAM_OVERALL_TOTAL),
                        msg.getData().getLong(PARAM_OVERALL_PROGRESS)));
        }

        public Messenger getMessenger() {
            return mMessenger;
        }

        public void connect(Context c) {
            mBound = c.bindService(new Intent(c, mServiceClass), this, Context.BIND_AUTO_CREATE);
        }

        public void disconnect(Context c) {
            if (mBound)
                c.unbindService(this);
            mBound = false;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mClient.onServiceConnected(new Messenger(service));
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
