/*
 * Robolectric tests for SplashScreen, the launcher activity. Each test opens a local ConfigServer,
 * launches the splash through the manifest's launch intent and waits with nextStarted for the
 * MainActivity intent it builds from the fetched config. The tests check the video and minimum
 * display time, the extras copied from the config, the error toast and logs when responses are
 * empty, and that JSON of the wrong shape leaves the splash's fields unchanged and starts nothing.
 */
package com.zalrelix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.squareup.picasso.PicassoProvider;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** Launches the manifest's launcher activity as the device does and returns it. */
    static SplashScreen launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so the splash begins its
        // video and requests just as it would when launched on a device.
        return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    static Intent launcherIntent() {
        // The component comes from the manifest's launcher entry, so the first test also proves
        // that SplashScreen is the launcher.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Waits for the splash to start its next screen; null when none starts within the seconds. */
    static Intent nextStarted(int seconds) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // starts in order and a second start would show up on a later call.
        ConfigServer.idleUntil(() -> (started[0] = app.getNextStartedActivity()) != null, seconds);
        return started[0];
    }

    @Test
    public void launchPlaysTheVideoThenStartsOneMainActivity() throws Exception {
        assertEquals(SplashScreen.class.getName(), launcherIntent().getComponent().getClassName());
        try (ConfigServer server = new ConfigServer(Map.of())) {
            long start = System.currentTimeMillis();
            SplashScreen splash = launch(launcherIntent());
            assertFalse(splash.getSupportActionBar().isShowing());
            VideoView video = splash.findViewById(R.id.videoView);
            assertEquals("android.resource://com.zalrelix.mobile/" + R.raw.splash, shadowOf(video).getVideoURIString());
            Intent main = nextStarted(10);
            // The time from launch to the MainActivity start must be at least the splashTime
            // string resource, read as milliseconds.
            assertTrue(System.currentTimeMillis() - start >= Integer.parseInt(splash.getString(R.string.splashTime)));
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            ConfigServer.idleUntil(splash::isFinishing, 5); // the splash's thread finishes it after the start
            assertTrue(splash.isFinishing());
            // No further start within 3 seconds shows that exactly one MainActivity is started.
            assertNull(nextStarted(3));
        }
    }

    @Test
    public void configFromTheApiReachesMainActivity() throws Exception {
        try (ConfigServer server = new ConfigServer(Map.of())) {
            launch(launcherIntent());
            Intent main = nextStarted(10);
            // Titles, addresses and icons arrive as parallel arrays, one entry per menu item, in
            // the same order.
            assertArrayEquals(new String[] {"Ana Sayfa", "İletişim"}, main.getStringArrayExtra("menuBaslik"));
            assertArrayEquals(new String[] {"http://127.0.0.1:8731/", "http://127.0.0.1:8731/contact.png"},
                    main.getStringArrayExtra("menuAdres"));
            assertArrayEquals(new String[] {"http://127.0.0.1:8731/home.png", "http://127.0.0.1:8731/contact.png"},
                    main.getStringArrayExtra("ikonList"));
            assertEquals("127.0.0.1", main.getStringExtra("hostAdresi"));
            assertEquals("http://127.0.0.1:8731/", main.getStringExtra("siteAdresi"));
            assertEquals("aktif", main.getStringExtra("toolbarAktif"));
            assertEquals("#1E88E5", main.getStringExtra("toolbarRenk"));
            assertEquals("#37474F", main.getStringExtra("navbarRenk"));
            assertEquals("http://127.0.0.1:8731/logo.png", main.getStringExtra("navbarLogo"));
        }
    }

    @Test
    public void failingRequestsShowTheErrorToast() throws Exception {
        // Both config paths return empty bodies, so each request fails once: two toasts and two
        // logs under the "Error : " tag.
        try (ConfigServer server = new ConfigServer(Map.of("/navbar.json", "", "/features.json", ""))) {
            launch(launcherIntent());
            ConfigServer.idleUntil(() -> ShadowToast.shownToastCount() == 2, 10);
            assertEquals("Bir hata oluştu!", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowLog.getLogsForTag("Error : ").size() == 2);
        }
        // Registered before MainActivity is built below, so that activity can run with the Picasso
        // provider in place.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalrelix.mobile.com.squareup.picasso");
        // When only the navbar response is empty the splash still moves on, and the MainActivity
        // built from its intent has a two-item menu.
        try (ConfigServer server = new ConfigServer(Map.of("/navbar.json", ""))) {
            launch(launcherIntent());
            Intent main = nextStarted(10);
            assertEquals(2, Robolectric.buildActivity(MainActivity.class, main).setup().get().menu.size());
        }
    }

    @Test
    public void badJsonLeavesTheFieldsAsTheyWere() throws Exception {
        // The navbar body is not JSON and appFeatures has the wrong type, so parsing fails on
        // both.
        try (ConfigServer server = new ConfigServer(
                Map.of("/navbar.json", "<html>", "/features.json", "{\"appFeatures\": 5}"))) {
            SplashScreen splash = launch(launcherIntent());
            assertNull(nextStarted(3));
            // menuTitles keeps its preset length of 100, and the two URLs stay null, because the
            // failed parse wrote nothing.
            assertEquals(100, splash.menuTitles.length);
            assertNull(splash.hostUrl);
            assertNull(splash.siteUrl);
        }
    }
}
