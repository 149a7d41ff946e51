package com.google.android.vending.expansion.downloader;

/*
 * Stand-in for the APK expansion downloader library, with only the members the app calls. Its
 * DownloaderService does the work up to the licence check, which the licence server stand-in
 * always refuses, so it never downloads.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
