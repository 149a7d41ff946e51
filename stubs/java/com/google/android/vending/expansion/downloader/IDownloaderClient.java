package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/*
 * Stand-in for the APK expansion downloader library, with only the members the app calls. Its
 * DownloaderService does the work up to the licence check, which the licence server stand-in
 * always refuses, so it never downloads.
 */
public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_FETCHING_URL = 2;
    int STATE_COMPLETED = 3;
    int STATE_PAUSED_BY_REQUEST = 4;
    int STATE_FAILED_UNLICENSED = 5;

    /** The download service is connected; m is where to send it requests. */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
