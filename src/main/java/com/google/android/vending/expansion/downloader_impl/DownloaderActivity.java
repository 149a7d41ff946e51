/*
 * Launches the game at once when the expansion data is embedded or already on storage, and
 * otherwise asks the downloader library to start SummercampDownloaderService and shows its
 * progress. The client stub is created only on the download path, so onStart and onStop connect
 * and disconnect it only then. Once the stub connects, onServiceConnected builds a proxy to the
 * service and registers the stub's messenger with it. After that the service drives
 * onDownloadStateChanged and onDownloadProgress, and reaching STATE_COMPLETED starts the game.
 */
package com.google.android.vending.expansion.downloader_impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.nordanix.blammo.Blammo;
import com.nordanix.summercamp.R;
import com.nordanix.summercamp.SummercampApplication;
import com.nordanix.summercamp.SummercampDownloaderService;
import com.nordanix.summercamp.VersionCheck;

/**
 * Starts the game once the expansion data is in place; until then runs the download through
 * SummercampDownloaderService and shows its state and progress.
 */
public class DownloaderActivity extends Activity implements IDownloaderClient {
    private static final String TAG = "DownloaderActivity";

    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;
    private TextView mStatusText;
    private ProgressBar mProgressBar;
    private TextView mProgressFraction;
    private Button mPauseButton;
    private boolean mStatePaused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either check is enough to skip the download screen, and the stub stays null.
        if (Blammo.embeddedOBB || expansionFilesDelivered()) {
            startGame();
            return;
        }

        try {
            // Opening the download notification reopens this activity. CLEAR_TOP reuses an
            // instance already in the task instead of stacking another.
            Intent notifierIntent = new Intent(this, getClass());
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The library decides from its own records whether a download is needed;
            // NO_DOWNLOAD_REQUIRED lets the game start without showing any UI.
            if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                    SummercampDownloaderService.class) == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                startGame();
                return;
            }
        } catch (NameNotFoundException e) {
            // The failure is only logged, and the download UI below is still set up.
            Log.e(TAG, "Cannot find own package", e);
        }

        // The stub must exist before onStart runs, because onStart connects it to the service.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SummercampDownloaderService.class);
        setContentView(R.layout.main);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicks that arrive before onServiceConnected has set the proxy are ignored.
                if (mRemoteService == null)
                    return;
                if (mStatePaused)
                    mRemoteService.requestContinueDownload();
                else
                    mRemoteService.requestPauseDownload();
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDownloaderClientStub != null)
            mDownloaderClientStub.connect(this);
    }

    @Override
    protected void onStop() {
        if (mDownloaderClientStub != null)
            mDownloaderClientStub.disconnect(this);
        super.onStop();
    }

    /** The main expansion file is in place at the size the settings give. */
    private boolean expansionFilesDelivered() {
        // The version code comes from a string resource, and Integer.parseInt throws
        // NumberFormatException if that string is not a number.
        int version = Integer.parseInt(getString(R.string.obb_version_code));
        String fileName = Helpers.getExpansionAPKFileName(this, true, version);
        return Helpers.doesFileExist(this, fileName, VersionCheck.mResourceChecksum);
    }

    private void startGame() {
        startActivity(new Intent(this, SummercampApplication.SummercampActivity.class));
        finish();
    }

    public void onServiceConnected(Messenger m) {
        // The proxy is set first, so the pause button works from here on. Handing over the stub's
        // messenger is what makes the service send state and progress back to this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    public void onDownloadStateChanged(int newState) {
        mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        // Only a pause the user asked for turns the button into Resume. Any other state shows
        // Pause, and a click then sends a pause request.
        mStatePaused = (newState == STATE_PAUSED_BY_REQUEST);
        mPauseButton.setText(mStatePaused ? R.string.text_button_resume : R.string.text_button_pause);
        if (newState == STATE_COMPLETED)
            startGame();
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Bytes are shifted right by 10, giving whole KB, so the int bar covers large files. For
        // example, 5,000,000 bytes becomes 4882 KB.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 10));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 10));
        mProgressFraction.setText((progress.mOverallProgress >> 10) + " KB / " + (progress.mOverallTotal >> 10) + " KB");
    }
}
