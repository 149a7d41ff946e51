package com.nordanix.summercamp;

import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Supplies the licensing key, salt and alarm receiver that the library's DownloaderService asks
 * for.
 */
public class SummercampDownloaderService extends DownloaderService
{
	// You must use the public key belonging to your publisher account
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Placeholder salt; replace with your own 20 random bytes
	private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	
	@Override
	public String getPublicKey()
	{
		Log.d("DOWNLOAD", "getPublicKey");
		return BASE64_PUBLIC_KEY;
	}
	
	@Override
	public byte[] getSALT()
	{
		Log.d("DOWNLOAD", "getSALT");
		return SALT;
	}
	
	@Override
	public String getAlarmReceiverClassName()
	{
		Log.d("DOWNLOAD", "getAlarmReceiverClassName");
		// The library's alarms target this class by name, so it has to stay in step if
		// SummercampAlarmReceiver is renamed or moved.
		return SummercampAlarmReceiver.class.getName();
	}
	
}
