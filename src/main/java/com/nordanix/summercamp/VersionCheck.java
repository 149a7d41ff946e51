/*
 * Shows a launch screen that checks the installed version name against a downloaded list of
 * accepted names before the game may start. When the check passes, a second background thread
 * downloads a properties file, loads it into SummercampApplication.m_properties and refreshes the
 * resource checksum. It then either asks for external storage or hands off to DownloaderActivity.
 * VerifyView is both the visible view, which redraws a status text every 100 ms, and the owner of
 * the worker threads and dialogs. PROPERTIES_FILE is set in onCreate before the view is built,
 * because the view's constructor starts the chain that later writes and reads that path.
 */
package com.nordanix.summercamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.nordanix.blammo.Blammo;
import com.google.android.vending.expansion.downloader_impl.DownloaderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

public class VersionCheck extends Activity
{
    /**
     * Set only by updateChecksum from the Summercamp-Data-SIZE property; it keeps its previous
     * value, 0 at first, when parsing fails.
     */
    public static long mResourceChecksum;
    public static Context mContext;
    private VerifyView mVerifyView;
    public static String PROPERTIES_FILE;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SummercampVersionCheck", "Starting on Create()");
        // The display size is passed to VerifyView only so it can center its status text.
        Display display = getWindow().getWindowManager().getDefaultDisplay(); 
        int width   = display.getWidth();
        int height  = display.getHeight();
        
        // This first call reads whatever m_properties already holds; propertiesCheck calls
        // updateChecksum again after a successful download.
        updateChecksum();
        Log.i("SummercampVersionCheck", "updated checksum: " + mResourceChecksum);
        
        // Must be assigned before VerifyView is constructed, since the constructor starts the
        // threads that use this path.
        PROPERTIES_FILE = SummercampApplication.instance.getFilesDir().toString() + "/properties.dat";
        
        mVerifyView = new VerifyView(this, width, height);
        Log.i("SummercampVersioncheck", "verify view being called");
        
        setContentView(mVerifyView);
    }
    
	/** get version code. **/
	public int getVersionCode() {
		// Stays 0 if the package lookup throws.
		int versionCode = 0;

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pinfo.versionCode;// 获取版本号
		} catch (Exception e) {
		}
		
		return versionCode;
	}

	/** get version name. **/
	public String getVersionName()  {
		// Stays "" if the package lookup throws; an empty name then matches only an empty line in
		// the version list.
		String versionName = "";

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (Exception e) {
		}
		
		return versionName;
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    protected void onPause() {
    	super.onPause();
    }
    
    protected void onStop() {
    	super.onStop();
    }
    
    protected void onResume() {
    	super.onResume();
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    }

    /**
     * Drives the check sequence: versionCheck runs first and, on a pass, starts propertiesCheck.
     * mDialog holds the last dialog that messageBox created, so click listeners can dismiss it.
     */
    class VerifyView extends View {
		private static final String TAG = "VerifyView";
		private VersionCheck mActivity;
		private int mScreenWidth;
		private int mScreenHeight;
		private Paint mPaint = null;
		private AlertDialog mDialog;
		private boolean mVersionCheck;

		private String mForceUpdateURL;
		private String mPropertiesURL;

		public VerifyView(VersionCheck activity, int screenWidth, int screenHeight) {
			super(activity);
			mActivity 		= activity;
			mScreenWidth 	= screenWidth;
			mScreenHeight 	= screenHeight;
			// A market type of 0 selects version.txt; any other value selects the alternate list.
			mForceUpdateURL = "http://cdn.example/Android/summercamp/version/live/" + (Blammo.m_marketType == 0 ? "version.txt" : "version_amazon.txt");
			// The path adds Blammo.URL_VERSION_CODE plus an extra segment when the market type is
			// not 0.
			mPropertiesURL  = "http://cdn.example/Android/summercamp/" + Blammo.URL_VERSION_CODE + (Blammo.m_marketType == 0 ? "" : "/amazon") + "/live/properties.dat";
			mPaint      	= new Paint();
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(24);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setFilterBitmap(true);
			mPaint.setAntiAlias(true);
			Log.i("VerifyView", "Calling versioncheck");
			
			// Network work starts here, before the activity has even called setContentView.
			versionCheck();
		}
		
		public void versionCheck()
		{
			// start another thread to check version
			new Thread(){
				public void run(){
					String version = mActivity.getVersionName();
					boolean passed=false;
					
					// While true, onDraw shows "Version Check ..."; it is cleared at the end of
					// the thread whatever the outcome.
					mVersionCheck = true;
					HttpURLConnection hc = null;
					InputStreamReader  isr = null;
					try
					{
						hc = createURLConnection(mForceUpdateURL, 0);
						int responseCode = hc.getResponseCode();
						getContentLength(hc);
						
						// Only 200 and 206 bodies are scanned; 416 and every other code throw, and
						// the catch below turns that into a pass.
						if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL)
						{
							isr = new InputStreamReader(hc.getInputStream());
							while(true)
							{
								// Lines starting with # are skipped, and the rest must equal the
								// version name exactly: "1.2" passes only on a line "1.2", not
								// "1.2.0". A 200 response with no matching line, including an
								// empty body, leaves passed false and forces the update dialog.
								String line = Blammo.readLine(isr);
								if (line == null)
									break;
								else if (line.startsWith("#"))
									continue;
								
								// don't need to do any regex-y comparisons.
								if (line.equals(version))
								{
									passed = true;
									break;
								}
							}
						}
						else if (responseCode == 416)
						{
							Log.d("BLPK", "416: Requested range not satisfiable. The optional resource file is probably fine.");
							throw new ProtocolException("Everything's fine.");
						}
						else
							throw new IOException("Response code: " + responseCode);
					}
					catch (Exception ignore)
					{
						// whatever happened.
						passed = true;
					}
					finally
					{
						if (isr != null)
							try { isr.close(); } catch (Exception e) {}
						if (hc != null)
							try { hc.disconnect(); } catch (Exception e) {}
					}
					
					// On a pass the properties thread starts and this thread goes on to clear
					// mVersionCheck, so the text switches to "Preparing ...".
					if (passed)
						propertiesCheck();
					else
						messageBox("There is an update available for Campers!, you must update to continue to play.",
								   "Update",
								   null,
								   new android.content.DialogInterface.OnClickListener()
						{
			    			public void onClick(DialogInterface dialog, int which)
			    			{
								// Market type 1 opens a web store page and any other value opens
								// the market details URI; both branches dismiss and finish, so the
								// player cannot continue without updating.
								if(Blammo.m_marketType != 1)
								{
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.nordanix.summercamp"));
									mActivity.startActivity(i);
									mDialog.dismiss();
									mActivity.finish();
								}
								else
								{
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.nordanix.summercamp"));
									mActivity.startActivity(i);
									mDialog.dismiss();
									mActivity.finish();
								}
			    			}		    					
						});

					mVersionCheck = false;
				}
			}.start();
		}
		
		public void propertiesCheck()
		{
			new Thread(){
				public void run(){
					boolean success = false;
					HttpURLConnection hc = null;
					InputStreamReader isr = null;
					OutputStreamWriter osw = null;
					try
					{
						// The old copy is removed first, so getGameProperties cannot load a stale
						// file when this download fails.
						File f = new File(PROPERTIES_FILE);
						if (f.exists())
							f.delete();

						hc = createURLConnection(mPropertiesURL, 0);
						int responseCode = hc.getResponseCode();
						getContentLength(hc);
						
						if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL)
						{
							// Reaching the write block below requires a 200 or 206 response, since
							// the other branches throw into the outer catch.
							isr = new InputStreamReader(hc.getInputStream());
						}
						else if (responseCode == 416)
						{
							Log.d("BLPK", "416: Requested range not satisfiable. The optional resource file is probably fine.");
							throw new ProtocolException("Everything's fine.");
						}
						else
							throw new IOException("Response code: " + responseCode);
						
						try
						{
							// Each line is written back followed by '\n', so the saved file has
							// uniform line endings.
							osw = new OutputStreamWriter(new FileOutputStream(PROPERTIES_FILE));
							while(true)
							{
								String aLine = Blammo.readLine(isr);
								if (aLine == null)
									break;
								else{
									osw.write(aLine, 0, aLine.length());
									osw.write('\n');
								}
							}
							osw.flush();
							osw.close();
							// success is set only after the flush and close complete.
							success = true;
						}
						catch (Exception e)
						{
							success = false;
						}
					}
					catch(Exception e)
					{
					}
					finally
					{
						if (isr != null)
							try { isr.close(); } catch (Exception e) {}
						if (osw != null)
							try { osw.close(); } catch (Exception e) {}
						if (hc != null)
							try { hc.disconnect(); } catch (Exception e) {}
					}
					
					// On failure, m_properties and the checksum keep their earlier values, and
					// startup continues anyway.
					if (success)
					{
						getGameProperties();
						mActivity.updateChecksum();
					}
					
					// check sd card is available or not
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						messageBox("No external storage, please make sure your sdcard is mounted.",
								   "Exit",
								   null,
								   new android.content.DialogInterface.OnClickListener()
						{
			    			public void onClick(DialogInterface dialog, int which)
			    			{
			    				mDialog.dismiss();
			    				mActivity.finish();
			    			}		    					
						});
					}
					else
					{
						// Called from this worker thread, not the UI thread.
						mActivity.startGame();
					}
				}
			}.start();
		}
		
		/**
		 * Loads the saved file into SummercampApplication.m_properties through
		 * Blammo.readProperties. A missing file changes nothing, and the file is deleted only
		 * after parsing finishes without an exception.
		 */
		public void getGameProperties()
		{
			InputStreamReader isr = null;
			try
			{
				File f = new File(PROPERTIES_FILE);
				if (f.exists())
				{
					isr = new InputStreamReader(new FileInputStream(f));
					Blammo.readProperties(SummercampApplication.m_properties, isr);
					f.delete(); // dispense with the file
				}
			}
			catch(Exception e)
			{
				Log.i("Summercamp", "Failed to get properties file.");
			}
			finally
			{
				if (isr != null)
					try { isr.close(); } catch (Exception ignore) {}
			}
		}
		
		/**
		 * Posts to the UI thread because both callers run on worker threads, and does nothing once
		 * Blammo.goingToDie is set. With button2 null a single BUTTON3 is shown; otherwise BUTTON1
		 * and BUTTON2 share one listener, which must tell them apart by its which argument.
		 */
		public void messageBox(final String message, final String button1, final String button2, final android.content.DialogInterface.OnClickListener listener)
		{
			if (!Blammo.goingToDie)
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try {
						AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
						// Not cancelable, so the dialog can only be closed through its button
						// listener.
						adb.setCancelable(false);
						mDialog = adb.create();
						mDialog.setTitle("Campers!");
						mDialog.setMessage(message);
						if (button2 == null)
							mDialog.setButton(DialogInterface.BUTTON3, button1, listener);
						else
						{
							mDialog.setButton(DialogInterface.BUTTON1, button1, listener);
							mDialog.setButton(DialogInterface.BUTTON2, button2, listener);
						}
						mDialog.show();				

						// keep drawing.
						postInvalidateDelayed(100);
					} catch (Exception e) {
						Log.d(TAG, "dialog show exception");
					}
				}
			});
		}
		
		@Override
		public void onDraw(Canvas canvas)
		{
			// Shifting right by one halves the size, so a 480 by 800 screen draws at (240, 400),
			// with the text centered by Paint.Align.CENTER. When goingToDie is set and the check
			// is over, nothing is drawn.
			if (mVersionCheck)
				canvas.drawText("Version Check ...", mScreenWidth >> 1, mScreenHeight >> 1, mPaint);
			else if (!Blammo.goingToDie)
	        	canvas.drawText("Preparing ...", mScreenWidth >> 1, mScreenHeight >> 1, mPaint);
			
			// Rescheduling on every draw keeps a 100 ms redraw loop running for as long as the
			// view is shown.
			postInvalidateDelayed(100);
		}
		
		/**
		 * Opens a connection to the given URL. If a positive offset is given,
		 * a Range header is added so the download resumes from that byte.
		 *
		 * @param url
		 *            the URL to open a connection to.
		 * @param offset
		 *            the byte offset to resume from
		 * @return an HttpUrlConnection to the given resource
		 * @throws Exception
		 *             if the URL is unable to be parsed or the connection can't be opened
		 */
		private HttpURLConnection createURLConnection(String url, long offset) throws Exception {
			// Both callers pass an offset of 0, so no Range header is ever added here; the read
			// timeout is 60 seconds.
			HttpURLConnection hc = (HttpURLConnection) new URL(url).openConnection();
			hc.setIfModifiedSince(0);
			// if we want to resume a download, then we request
			// the next range of bytes.
			if (offset > 0) {
				hc.addRequestProperty("Range", "bytes=" + offset + "-");
			}
			hc.setReadTimeout(60 * 1000);
			return hc;
		}
		
		/**
		 * Attempt to return the Content-Length for this download by pulling it
		 * from the HTTP response directly.
		 * @param conn the active HTTP URL Connection
		 * @return the content length advertised by the server
		 */
		private int getContentLength(HttpURLConnection conn) {
			// Returns 0 when the content-length header is absent or cannot be parsed as an int.
			int ret = 0;
			try {
				List<String> contentLengthList = conn.getHeaderFields().get("content-length");
				if (null != contentLengthList && contentLengthList.size() > 0) {
					try {
						ret = Integer.parseInt(contentLengthList.get(0));
					} catch (Exception e) {
						// this is judged as a non-expected result.
						// exception should be good enough catch-all
						Log.d("BLPK", "Couldn't get content-length, but the property exists.");
					}
				}
			} catch (Exception ignored) {
				//Guard against oddly formed length values for now
			}
			return ret;
		}
		
		public int getNetworkType()
		{
			// The result is a ConnectivityManager network type constant for a connected network.
			ConnectivityManager m = (ConnectivityManager)mActivity.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo ni = m.getActiveNetworkInfo();
			
			return ( ((null != ni) && ni.isConnected()) ? ni.getType() : -1 );
			//returns -1 when there is no connected network
		}
    }
    
    public void updateChecksum()
    {
    	try {
    		// A missing key yields null, and Long.parseLong(null) throws NumberFormatException,
    		// leaving mResourceChecksum unchanged.
    		mResourceChecksum = Long.parseLong(SummercampApplication.m_properties.get("Summercamp-Data-SIZE"));
		} catch (Exception e) {
			Log.d("VersionCheck", "Parse Summercamp-Data-SIZE failed.");
			e.printStackTrace();
		}    	
    }

    public void startGame()
    {
		try {
			// finish() removes this screen from the back stack, so Back from the downloader does
			// not return to the version check.
			Intent intent = new Intent(getApplicationContext(), DownloaderActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Log.i("VersionCheck", "version check start game has exception." );
		}
    }
}
