/*
 * Broadcast receiver, named by SummercampDownloaderService as its alarm receiver, that asks the
 * expansion downloader library to start that service when a download is still required.
 */
package com.nordanix.summercamp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SummercampAlarmReceiver extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
	{
		Log.d("DOWNLOAD", "AlarmReceiver onReceive()");
		try
		{
			 DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SummercampDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e)
		{
			// A NameNotFoundException is only printed, so the receiver returns without starting
			// any download.
			e.printStackTrace();
		}
    }
}
