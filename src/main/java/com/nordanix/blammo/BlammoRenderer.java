/*
 * Runs on the GL thread through the renderer callbacks and on the UI thread for keys and lifecycle
 * calls, forwarding everything to static native methods. The view fills pendingTouchEvents and
 * numPendingTouchEvents while holding the view's monitor. onDrawFrame empties them under the same
 * monitor, then drains Blammo's queue of confirmed purchases, then renders. nativeInit runs in the
 * constructor, before any other native call.
 */
package com.nordanix.blammo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands everything the game view gathers to the native engine: touches and purchases once a
 * frame on the GL thread, keys and lifecycle as they come.
 */
class BlammoRenderer implements GLSurfaceView.Renderer, View.OnKeyListener {

    public enum BlammoTouchEventType {
        kBlammoTouchEvent_Down,
        kBlammoTouchEvent_Up,
        kBlammoTouchEvent_Move
    }

    public static class BlammoTouchEvent {
        public BlammoTouchEventType type;
        public int index;
        public int numPoints;
        public int tapCount;
        public float[] x;
        public float[] y;
        public int[] id;
    }

    /** Filled by the view on the UI thread, under the view's lock. */
    public BlammoTouchEvent[] pendingTouchEvents = new BlammoTouchEvent[64];
    public int numPendingTouchEvents = 0;
    public float initialX;
    public float initialY;

    private final BlammoOpenGLES20SurfaceView mView;

    public BlammoRenderer(Context context, BlammoOpenGLES20SurfaceView view, String appName, String appVersion,
            String deviceId, String dataDir, String cacheDir, String externalCacheDir, String externalFilesDir,
            int icon) {
        mView = view;
        // Filling every slot up front lets the view write into existing objects instead of
        // allocating.
        for (int i = 0; i < pendingTouchEvents.length; i++)
            pendingTouchEvents[i] = new BlammoTouchEvent();
        nativeInit(appName, appVersion, deviceId, dataDir, cacheDir, externalCacheDir, externalFilesDir);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    public void onDrawFrame(GL10 gl) {
        // Locking the view itself is what makes this match the lock the view holds while it adds
        // events.
        synchronized (mView) {
            for (int i = 0; i < numPendingTouchEvents; i++) {
                BlammoTouchEvent e = pendingTouchEvents[i];
                nativeTouch(e.type.ordinal(), e.index, e.numPoints, e.tapCount, e.x, e.y, e.id);
            }
            // The count is reset while the lock is still held, so an event added between reading
            // and resetting cannot be lost.
            numPendingTouchEvents = 0;
        }
        // Each Vector call is synchronized on its own, and remove(0) hands purchases over in the
        // order they were queued.
        while (!Blammo.pendingTransactions.isEmpty()) {
            IAPSingleItem item = Blammo.pendingTransactions.remove(0);
            nativeTransaction(item.getProductIdUppercase(), item.getTransactionId());
        }
        // Rendering comes after the input and purchases, so this frame already reflects them.
        nativeRender();
    }

    /** The back key, which a shown keyboard would otherwise take; all other keys come to onKey. */
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key reaches the engine only through onKeyPreIme and every other key only
        // through onKey, so no key is passed twice.
        return keyCode == KeyEvent.KEYCODE_BACK && handleKey(event);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return keyCode != KeyEvent.KEYCODE_BACK && handleKey(event);
    }

    private boolean handleKey(KeyEvent event) {
        // getCharacters() carries text only for multiple-character events; for ordinary key
        // presses it is null.
        return nativeKey(event.getAction(), event.getKeyCode(), event.getCharacters());
    }

    public void onResume() {
        nativeResume();
    }

    public void onPause() {
        nativePause();
    }

    /**
     * Blammo calls this from onStop, while onPause is called from the activity's onPause.
     */
    public void pauseApp() {
        nativePauseApp();
    }

    public void trackPlaybackComplete(Sound sound) {
        nativeTrackComplete(sound.getHandle());
    }

    private static native void nativeInit(String appName, String appVersion, String deviceId, String dataDir,
            String cacheDir, String externalCacheDir, String externalFilesDir);
    private static native void nativeResize(int width, int height);
    private static native void nativeTouch(int type, int index, int numPoints, int tapCount, float[] x, float[] y, int[] id);
    private static native void nativeTransaction(String productId, String transactionId);
    private static native void nativeRender();
    private static native boolean nativeKey(int action, int keyCode, String characters);
    private static native void nativePause();
    private static native void nativeResume();
    private static native void nativePauseApp();
    private static native void nativeTrackComplete(int handle);
}
