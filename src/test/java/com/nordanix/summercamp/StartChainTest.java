/*
 * Runs VersionCheck, DownloaderActivity and the alarm receiver against a local HTTP server. The
 * JVM's proxy properties route the app's HTTP requests to that server, which serves bodies from
 * the files map. Each test fills files, launches one screen and uses next() to read which activity
 * the screen started or whether it stopped at a dialog. The server and proxy properties are set up
 * before each test and removed after it.
 */
package com.nordanix.summercamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader_impl.DownloaderActivity;
import com.nordanix.blammo.AppTest;
import com.nordanix.blammo.Blammo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StartChainTest extends AppTest {
    /**
     * Paths of the live version list and the versioned properties file that the version check
     * requests.
     */
    private static final String VERSIONS = "/Android/summercamp/version/live/version.txt";
    private static final String PROPERTIES = "/Android/summercamp/1/live/properties.dat";

    /** The CDN: the JVM's HTTP proxy setting sends http://cdn.example/... here. */
    private HttpServer cdn;
    /**
     * Response bodies by request path; any other path answers 404.
     */
    private final Map<String, String> files = new HashMap<String, String>();

    @Before
    public void startCdn() throws Exception {
        cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A 404 is sent with length -1, meaning no body; a 200 carries the exact UTF-8 byte count.
        cdn.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        cdn.start();
        // Set only after the server starts, so that its chosen port is known.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cdn.getAddress().getPort()));
        // Every test starts with mounted storage; one test switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopCdn() {
        cdn.stop(0);
        // Clearing them keeps later tests from routing through the stopped server, and lets
        // StartApp set its own since it only does so when the host is unset.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private Activity launch(Class<? extends Activity> activity) {
        return device.launch(activity, new Intent(app, activity)).get();
    }

    /** What the screen started next, once its background work is done; null if it showed a dialog. */
    private String next() throws Exception {
        // getNextStartedActivity removes the intent it returns, so successive calls report
        // successive starts; a dialog alone gives null.
        device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bundledSettingsChooseGoogleAndExpansionData() {
        // With the bundled settings the market type is 0 and the expansion data is not embedded.
        assertEquals(0, Blammo.m_marketType);
        assertFalse(Blammo.embeddedOBB);
        assertEquals("52428800", SummercampApplication.m_properties.get("Summercamp-Data-SIZE"));
    }

    @Test
    public void anInstalledVersionGoesOnWithTheLiveProperties() throws Exception {
        // The list includes 1.0, the app's version, so the check goes on. The fetched properties
        // replace the bundled ones, setting the expected data size to 1234 and Full-APK to true.
        // The downloaded properties file is gone afterwards.
        files.put(VERSIONS, "# live versions\n0.9\n1.0\n");
        files.put(PROPERTIES, "Summercamp-Data-SIZE: 1234\nFull-APK: true\n");
        launch(VersionCheck.class);
        assertEquals(DownloaderActivity.class.getName(), next());
        assertEquals(1234, VersionCheck.mResourceChecksum);
        assertEquals("true", SummercampApplication.m_properties.get("Full-APK"));
        assertFalse(new File(VersionCheck.PROPERTIES_FILE).exists());
    }

    @Test
    public void anOutdatedVersionOpensTheMarketsStorePage() throws Exception {
        String[] pages = { "market://details?id=com.nordanix.summercamp",
                "http://www.amazon.com/gp/mas/dl/android?p=com.nordanix.summercamp" };
        // Market 0 reads version.txt and market 1 reads version_amazon.txt. Listing only 0.9
        // brings up the update dialog, whose neutral button opens that market's store page and
        // finishes the check screen.
        for (int market = 0; market < 2; market++) {
            Blammo.m_marketType = market;
            files.put(market == 0 ? VERSIONS : "/Android/summercamp/version/live/version_amazon.txt", "0.9\n");
            // Without the reset, next() would see the previous pass's dialog and return before
            // this screen had acted.
            ShadowDialog.reset();
            Activity check = launch(VersionCheck.class);
            assertNull(next());
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(update).getMessage().toString().contains("you must update"));
            update.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            device.idle();
            assertEquals(pages[market], shadowOf(app).getNextStartedActivity().getDataString());
            assertTrue(check.isFinishing());
        }
    }

    @Test
    public void anUnreachableCdnGoesOn() throws Exception {
        // With the server stopped, the check still goes on and keeps the bundled 52428800 as the
        // expected size.
        cdn.stop(0);
        launch(VersionCheck.class);
        assertEquals(DownloaderActivity.class.getName(), next());
        assertEquals(52428800, VersionCheck.mResourceChecksum);
    }

    @Test
    public void missingExternalStorageShowsADialogThatExits() throws Exception {
        // Removed storage stops the chain at a dialog whose neutral button finishes the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity check = launch(VersionCheck.class);
        assertNull(next());
        AlertDialog noStorage = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(noStorage).getMessage().toString().startsWith("No external storage"));
        noStorage.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        device.idle();
        assertTrue(check.isFinishing());
    }

    @Test
    public void expansionDataInPlaceOrEmbeddedStartsTheGame() throws Exception {
        // A file of exactly the expected size makes the downloader finish and start the game. With
        // the file deleted, embedded data does the same, and no download service is started.
        VersionCheck.mResourceChecksum = 4096;
        File obb = device.deliverExpansionFile(4096);
        assertTrue(launch(DownloaderActivity.class).isFinishing());
        assertEquals(SummercampApplication.SummercampActivity.class.getName(), next());

        obb.delete();
        Blammo.embeddedOBB = true;
        assertTrue(launch(DownloaderActivity.class).isFinishing());
        assertEquals(SummercampApplication.SummercampActivity.class.getName(), next());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void missingExpansionDataRunsTheDownloaderWhoseLicenceIsRefused() throws Exception {
        // One byte short of the expected 4096, the downloader stays up and shows the
        // refused-licence state. Pause switches to the paused state with a resume label, and a
        // second click returns to the refused state.
        VersionCheck.mResourceChecksum = 4096;
        device.deliverExpansionFile(4095);
        Activity screen = launch(DownloaderActivity.class);
        TextView status = (TextView) screen.findViewById(R.id.statusText);
        Button pause = (Button) screen.findViewById(R.id.pauseButton);
        assertEquals(app.getString(R.string.state_failed_unlicensed), status.getText().toString());

        pause.performClick();
        device.idle();
        assertEquals(app.getString(R.string.state_paused_by_request), status.getText().toString());
        assertEquals(app.getString(R.string.text_button_resume), pause.getText().toString());
        pause.performClick();
        device.idle();
        assertEquals(app.getString(R.string.state_failed_unlicensed), status.getText().toString());

        // Cancel finishes the screen without starting the game.
        screen.findViewById(R.id.cancelButton).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theAlarmReceiverRestartsTheDownloadService() {
        // Sending the alarm broadcast starts SummercampDownloaderService.
        app.sendBroadcast(new Intent(app, SummercampAlarmReceiver.class));
        device.idle();
        assertEquals(SummercampDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
