package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/*
 * Stand-in for the APK expansion downloader library, with only the members the app calls. Its
 * DownloaderService does the work up to the licence check, which the licence server stand-in
 * always refuses, so it never downloads.
 */
public interface IDownloaderService {
    void requestPauseDownload();

    void requestContinueDownload();

    /** Tells the service where to send the client its state and progress. */
    void onClientUpdated(Messenger clientMessenger);
}
