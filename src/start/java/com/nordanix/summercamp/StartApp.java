/*
 * Walks the app's start chain in Robolectric the way a device would and prints each screen. Before
 * launching it sets a proxy for the JVM's HTTP traffic unless one is already set, mounts external
 * storage, places an expansion file and installs a market. It then loops from the launcher intent:
 * launch the activity, print its view tree with show, and stop once the game activity has had
 * drawFrame render one frame. The loop also stops at the first dialog, and otherwise follows the
 * next started activity. Both show and drawFrame walk the decor view depth first.
 */
package com.nordanix.summercamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanix.blammo.Blammo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

/**
 * The start: runs the app in Robolectric as a device does, from the launcher activity through each
 * activity that one starts, printing what each screen shows, until the game screen is up and its
 * renderer has drawn a frame. A local CDN is used when http.proxyHost/http.proxyPort name one;
 * without one the version check runs offline.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A free port is taken and released at once, so the proxy names a local port where nothing
        // listens and version requests fail to connect; a proxy host set beforehand is left as it
        // is.
        if (System.getProperty("http.proxyHost") == null) {
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
        }
        Application app = RuntimeEnvironment.getApplication();
        // Without mounted storage the version check stops at its no-storage dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device device = new Device(app);
        // Offline, the version check keeps the bundled Summercamp-Data-SIZE as the expected data
        // size, so a file of exactly that size lets the downloader screen pass straight on to the
        // game.
        device.deliverExpansionFile(Long.parseLong(SummercampApplication.m_properties.get("Summercamp-Data-SIZE")));
        device.installMarket();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getNextStartedActivity removes the intent it returns, so each pass handles a newly
        // started activity; the loop ends when none was started.
        while (intent != null) {
            System.out.println(intent.getComponent().getShortClassName() + ":");
            Activity activity = device.launch(intent).get();
            show(activity.getWindow().getDecorView());
            // The game screen ends the run once drawFrame has driven its renderer by hand.
            if (activity instanceof Blammo) {
                drawFrame(activity.getWindow().getDecorView());
                return;
            }
            // Blocks until this screen has started another activity or shown a dialog; a dialog
            // ends the run after its contents are printed.
            device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                System.out.println("dialog:");
                show(dialog.getWindow().getDecorView());
                return;
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Prints each text the screen shows, and what views that draw themselves draw. */
    static void show(View view) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                show(((ViewGroup) view).getChildAt(i));
        } else {
            // A view that draws itself is drawn onto an 800 by 480 bitmap, and the canvas shadow's
            // text history lists what it drew. For texts A and B the line reads "  ClassName: A,
            // B". With no text, or with a shadow that is not a ShadowCanvas, only the class name
            // prints.
            Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
            view.draw(canvas);
            StringBuilder drawn = new StringBuilder("  " + view.getClass().getSimpleName());
            Object shadow = Shadow.extract(canvas);
            for (int i = 0; shadow instanceof ShadowCanvas && i < ((ShadowCanvas) shadow).getTextHistoryCount(); i++)
                drawn.append(i == 0 ? ": " : ", ").append(((ShadowCanvas) shadow).getDrawnTextEvent(i).text);
            System.out.println(drawn);
        }
    }

    /** The GL thread's part: the surface comes up and one frame is drawn. */
    static void drawFrame(View view) {
        // Every GLSurfaceView found in the tree gets one pass.
        if (view instanceof GLSurfaceView) {
            // The renderer is read from the view's private mRenderer field and called in the order
            // a GL thread uses: surface created, surface changed to the view's current size, then
            // one frame. The GL and config arguments are null, so this works only while the
            // renderer ignores them.
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            renderer.onDrawFrame(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                drawFrame(((ViewGroup) view).getChildAt(i));
        }
    }
}
