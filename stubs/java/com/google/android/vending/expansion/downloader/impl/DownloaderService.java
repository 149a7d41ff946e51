package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/*
 * Stand-in for the APK expansion downloader library, with only the members the app calls. Its
 * DownloaderService does the work up to the licence check, which the licence server stand-in
 * always refuses, so it never downloads.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    private int mState = IDownloaderClient.STATE_IDLE;
    private Messenger mClient;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = msg.replyTo;
                    Message progress = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
                    progress.setData(new Bundle()); // nothing is known of the files before a licence
                    sendToClient(progress);
                    sendToClient(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
            }
        }
    };
    private final Messenger mMessenger = new Messenger(mHandler);

    /** The app's licensing key (base64). */
    public abstract String getPublicKey();

    /** The salt for the app's stored licence answers. */
    public abstract byte[] getSALT();

    /** The receiver that the download's alarms restart the service through. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * The files' addresses come only with a licence. The licence server's stand-in always answers
     * "not licensed", so the download fails as unlicensed.
     */
    private void checkLicence() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        String publicKey = getPublicKey();
        byte[] salt = getSALT();
        Log.i(TAG, "licence check for " + getPackageName() + " with a key of " + publicKey.length()
                + " characters and a salt of " + salt.length + " bytes: not licensed");
        mHandler.post(new Runnable() {
            public void run() {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        });
    }

    private void setState(int state) {
        mState = state;
        sendToClient(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
    }

    private void sendToClient(Message message) {
        if (mClient == null)
            return;
        try {
            mClient.send(message);
        } catch (RemoteException e) {
            mClient = null;
        }
    }
}
