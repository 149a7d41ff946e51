/*
 * Activity that loads the native library and sets the icon resource before handing creation to
 * Blammo. Its other lifecycle callbacks log under the SUMMERCAMP tag and defer to the base class.
 */
package com.nordanix.summercamp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nordanix.blammo.Blammo;

public class SummerCamp extends Blammo
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both steps run before super.onCreate, so the native library is loaded and mIcon is set
        // by the time the base class's creation code runs.
        System.loadLibrary("summercamp");
        mIcon = R.drawable.icon;
        super.onCreate(savedInstanceState);
    }

	@Override
    protected void onStart()
	{
		Log.i("SUMMERCAMP", "onStart called!");
		super.onStart();
	}
	
	@Override
	protected void onPause()
	{
		Log.i("SUMMERCAMP", "onPause called!");
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		Log.i("SUMMERCAMP", "onResume called!");
		super.onResume();	
	}

    @Override
    protected void onDestroy()
    {
        Log.i("SUMMERCAMP", "onDestroy called!");
        super.onDestroy();
    }
    
    protected void onReceive(Context context, Intent intent)
    {
        Log.i("SUMMERCAMP", "onReceive called!");
    }
}
