/*
 * Application that loads key-value pairs from the raw properties resource into the static
 * m_properties table, then sets Blammo's market type and embedded-OBB flag from them; instance
 * points at the running application until onTerminate clears it.
 */
package com.nordanix.summercamp;

import android.app.Application;
import android.util.Log;

import com.nordanix.blammo.Blammo;

import java.io.InputStreamReader;
import java.util.Hashtable;

public class SummercampApplication extends Application
{
	public static SummercampApplication instance 			= null;
	public static Hashtable<String,String> m_properties		= null;

	public static class SummercampActivity extends SummerCamp
	{
	};
	
	@Override 
	public void onCreate()
	{
		instance = this;
		Log.i("SummercampApplication", "SummercampApplication.onCreate()");
		m_properties = new Hashtable<String,String>();
		
		// Raw resources can't be opened as files, so read them through a stream
		InputStreamReader fr = new InputStreamReader(getResources().openRawResource(R.raw.properties));
		try
		{
			Blammo.readProperties(m_properties, fr);
		}
		catch (Exception e)
		{
			// A read failure is only logged, leaving the table empty or partly filled, so the
			// defaults below apply.
			Log.e("SummercampApp.onCreate()", "Exception reading from properties.dat");
		}
		finally
		{
			try { fr.close(); } catch (Exception e) {}
		}
		
		// 1 = Amazon, 0 = Google
		String temp = m_properties.get("Glu-Market-Type");
		// Only the exact value "amazon" gives 1; a missing key or a value such as "Amazon" gives
		// 0.
		if (temp != null && temp.equals("amazon"))
			Blammo.m_marketType = 1;
		else
			Blammo.m_marketType = 0;
		
		temp = m_properties.get("Full-APK");
		// parseBoolean returns true only for "true" in any letter case, so a missing key gives
		// false.
		Blammo.embeddedOBB = Boolean.parseBoolean(temp);
			
		Log.i("SummercampApplication", "Got to end of summercampapplication.oncreate()");
		super.onCreate();
	}
	
	@Override
	public void onLowMemory()
	{
        Log.i("SummercampApplication", "SummercampApplication.onLowMemory() called");
	}
	
	@Override 
	public void onTerminate()
	{
		super.onTerminate();
        Log.i("SummercampApplication", "SummercampApplication.onTerminate() called");
		instance = null;
	}
}
