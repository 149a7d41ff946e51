/*
 * Hosts the game's OpenGL ES 2.0 rendering. The constructor gathers the app label, version, device
 * id and storage paths, passes them to a new BlammoRenderer, and attaches that renderer as both
 * the GL renderer and the key listener. Lifecycle calls go to the renderer and to GluFlurry in a
 * fixed order around the superclass. onTouchEvent turns each MotionEvent into one entry in the
 * renderer's pendingTouchEvents array and increments numPendingTouchEvents. It sorts each release
 * into a tap, a double tap or neither, using the renderer's initialX/initialY and this view's
 * wasTap/lastDownTime.
 */
package com.nordanix.blammo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.nordanix.blammo.BlammoRenderer.BlammoTouchEventType;
import com.tapjoy.TapjoyConnect;

class BlammoOpenGLES20SurfaceView extends BlammoGLView {

	private BlammoRenderer mBlammoRenderer;
	public String mAppName;
	public String mAppVersion;
	public String mDataDir;
	public String mCacheDir;
	public String mExternalCacheDir;
	public String mExternalFilesDir;
	/**
	 * Static and set by every constructor call, so a view built later replaces the context and
	 * device id of an earlier one.
	 */
	public static Context mContext;
	public static String mDeviceId;
	public InputMethodManager mInputMethodMgr;

	/**
	 * Largest gap between the gesture starts of two quick secondary releases that still makes a
	 * double tap; it is used only on ACTION_POINTER_UP.
	 */
	private static final int kMaxMsForDoubleTouch = 250; // in milliseconds
	/**
	 * Longest gesture, from its first down to the release, that can still count as a tap.
	 */
	private static final int kMaxMsForTouch = 300; // in milliseconds
	/**
	 * Whether the previous ACTION_POINTER_UP was a quick release; with lastDownTime it carries
	 * double-tap detection from one event to the next.
	 */
	private boolean wasTap;
	/**
	 * Down time of the gesture behind the previous ACTION_POINTER_UP; it starts at 0.
	 */
	private long lastDownTime;

	public BlammoOpenGLES20SurfaceView(Context context, int icon) {
		super(context);
		Log.i("Blammo", "In blammoOpenGl surface view now");
		setFocusableInTouchMode(true);
		mContext = context;

		setEGLContextClientVersion(2);

		// determine app name and version
		PackageInfo packageInfo;
		PackageManager packageManager = context.getPackageManager();

		// If any lookup here throws, the empty catch lets construction go on, and every field not
		// yet assigned reaches the renderer as null.
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			mAppName = packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(context.getPackageName(), 0)).toString();
			mAppVersion = packageInfo.versionName;

			// ensure directories are created
			context.getFilesDir().mkdirs();
			context.getCacheDir().mkdirs();

			// determine save path and cache path
			mDataDir = context.getFilesDir().getAbsolutePath();
			mCacheDir = context.getCacheDir().getAbsolutePath();

			// With external storage present, its cache path is used, but the files path becomes
			// Blammo.BLPK_SAVE_FOLDER rather than the external files directory.
			if (context.getExternalCacheDir() != null) {
				context.getExternalCacheDir().mkdirs();
				context.getExternalFilesDir(null).mkdirs();

				mExternalCacheDir = context.getExternalCacheDir().getAbsolutePath();
				mExternalFilesDir = Blammo.BLPK_SAVE_FOLDER;
			} else {
				// No external cache to use. Just use internal.
				mExternalCacheDir = mCacheDir;
				mExternalFilesDir = mDataDir;
			}
		} catch(Exception e) {
		}

		// The user id of the existing Tapjoy connect instance becomes the device id handed to the
		// renderer.
		mDeviceId = TapjoyConnect.getTapjoyConnectInstance().getUserID();

		mInputMethodMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mBlammoRenderer = new BlammoRenderer(context, this, mAppName, mAppVersion, mDeviceId,
				mDataDir, mCacheDir, mExternalCacheDir, mExternalFilesDir, icon);
		// The renderer gets raw key events as this view's key listener, and pre-IME keys through
		// onKeyPreIme below.
		setOnKeyListener(mBlammoRenderer);
		// check GL errors and log GL calls
		setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
		setRenderer(mBlammoRenderer);

		// for touches
		lastDownTime = 0;

		// Recorded only if a Flurry session is already active; otherwise GluFlurry.logEvent drops
		// it and returns 0.
		GluFlurry.logEvent(GluFlurry.EVENT_NATIVE_START);

	}

	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return mBlammoRenderer.onKeyPreIme(keyCode, event);
	}

	/**
	 * The renderer resumes and the Flurry session restarts before the call passes to the
	 * superclass.
	 */
	public void onResume() {
		// render continuously
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		mBlammoRenderer.onResume();
		GluFlurry.resume();
		super.onResume();

	}
	/**
	 * The reverse of onResume: the Flurry session ends and the renderer pauses before the
	 * superclass is paused.
	 */
	public void onPause() {
		GluFlurry.pause();
		mBlammoRenderer.onPause();
		super.onPause();
	};

	/**
	 * Reaches the renderer only; unlike onPause it neither ends the Flurry session nor pauses the
	 * superclass.
	 */
	public void pauseApp() {
		mBlammoRenderer.pauseApp();
	}

	/**
	 * Synchronized on this view. Returns false without queuing when there is no renderer or the
	 * queue already holds 64 entries. Otherwise each recognised action fills the slot at
	 * numPendingTouchEvents with new x, y and id arrays, then increments the count and returns
	 * true; masked actions it doesn't handle return false.
	 */
	public synchronized boolean onTouchEvent(final MotionEvent event) {
		boolean toReturn = false;
		if(mBlammoRenderer == null) {
			Log.i("ONTOUCH", "renderer is null");
			return toReturn;
		}
		if (mBlammoRenderer.numPendingTouchEvents >= 64) {
			return toReturn;
		}
		float touchX = event.getX();
		float touchY = event.getY();
		final long currTimeMS = System.currentTimeMillis();

		int index = event.getActionIndex();
		int numPoints = event.getPointerCount();

		// getAction() keeps the pointer-index bits, so secondary pointer events never match the
		// plain constants here and fall into default, where getActionMasked() strips those bits.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			touchX = event.getX(index);
			touchY = event.getY(index);

			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type =
					BlammoTouchEventType.kBlammoTouchEvent_Down;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index = index;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = 1;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount = 0;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x = new float[1];
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[0] = touchX;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y = new float[1];
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[0] = touchY;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id = new int[1];
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[0] = event.getPointerId(index);
			mBlammoRenderer.numPendingTouchEvents++;
			// Start point kept for the swipe test on the matching ACTION_UP.
			mBlammoRenderer.initialX = touchX;
			mBlammoRenderer.initialY = touchY;
			toReturn = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{

			boolean wasSwipe = false;
			float distx = mBlammoRenderer.initialX - touchX;
			float disty = mBlammoRenderer.initialY - touchY;
			if (distx < 0) {
				distx = -distx;
			}
			if (disty < 0) {
				disty = -disty;
			}
			// A move of more than 15 pixels on either axis is a swipe. Example: down at (100,100)
			// and up at (110,120) give distx 10 and disty 20, so this is a swipe and tapCount
			// becomes 0.
			if (disty > 15 || distx > 15) {
				wasSwipe = true;
			}
			
			// A tap also needs the whole gesture, timed from getDownTime(), to last at most 300
			// ms; ACTION_CANCEL is scored exactly like ACTION_UP.
			boolean isTap = (((event.getEventTime() - event.getDownTime()) <= kMaxMsForTouch) && (wasSwipe==false));

			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type =
					BlammoTouchEventType.kBlammoTouchEvent_Up;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index = index;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = 1;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount = isTap ? 1 : 0;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x = new float[1];
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[0] = touchX;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y = new float[1];
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[0] = touchY;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id = new int[1];
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[0] = event.getPointerId(index);
			mBlammoRenderer.numPendingTouchEvents++;
			toReturn = true;
		}
		break;
		// One entry carries every active pointer in the event's own index order, each paired with
		// its pointer id.
		case MotionEvent.ACTION_MOVE:



			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type =
					BlammoTouchEventType.kBlammoTouchEvent_Move;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index = index;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = numPoints;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount = 0;
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x = new float[numPoints];
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y = new float[numPoints];
			mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id = new int[numPoints];

			for (int i = 0; i < numPoints; i++) {
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[i] = event.getX(i);
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[i] = event.getY(i);
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[i] = event.getPointerId(i);
			}

			mBlammoRenderer.numPendingTouchEvents++;
			toReturn = true;
			break;
		default:


			// for multi-touch
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:									// secondary pointer added
				touchX = event.getX(index);
				touchY = event.getY(index);

				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type =
						BlammoTouchEventType.kBlammoTouchEvent_Down;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index = index;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = 1;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount = 0;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x = new float[1];
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[0] = touchX;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y = new float[1];
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[0] = touchY;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id = new int[1];
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[0] = event.getPointerId(index);
				mBlammoRenderer.numPendingTouchEvents++;
				toReturn = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:										// secondary pointer removed
				touchX = event.getX( index );
				touchY = event.getY( index );

				// Timed from the gesture's first down, not from when this pointer went down, so a
				// secondary pointer lifted late in a long gesture never counts as a tap.
				boolean pointerTapValid = ((event.getEventTime() - event.getDownTime()) <= kMaxMsForTouch );

				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type =
						BlammoTouchEventType.kBlammoTouchEvent_Up;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index = index;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = 1;
				// A quick release whose gesture began within 250 ms of that of the last quick secondary
				// release is a double tap; otherwise a quick release is a tap and a long one none.
				if((wasTap&&pointerTapValid) && (((event.getDownTime() - lastDownTime) < kMaxMsForDoubleTouch))) {
					mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount = 2;

				} else {
					mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount = pointerTapValid ? 1 : 0;
				}



				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x = new float[1];
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[0] = touchX;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y = new float[1];
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[0] = touchY;
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id = new int[1];
				mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[0] = event.getPointerId(index);
				mBlammoRenderer.numPendingTouchEvents++;

				// Updated after every pointer-up, quick or slow, so a slow release ends the
				// double-tap chain.
				wasTap = pointerTapValid;
				lastDownTime = event.getDownTime();
				toReturn = true;
				break;
			default:
				break;
			}
		}


		return toReturn;


	}

}
