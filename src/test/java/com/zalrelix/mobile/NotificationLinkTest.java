/*
 * Tests the path from a tapped push notification to MainActivity. tap() builds the intent the
 * OneSignal SDK receives for an opened notification and lets its receiver activity start the next
 * screen, which must be SplashScreen carrying the launch URL as text/plain EXTRA_TEXT. The second
 * test starts SplashScreen directly, once with such a text intent and once with an ACTION_VIEW
 * link, and checks that both URLs reach MainActivity as the notifyUrl extra.
 */
package com.zalrelix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.onesignal.NotificationOpenedReceiver;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NotificationLinkTest {

    /** Taps a notification the way the SDK receives it on a device; returns the activity it starts. */
    static Intent tap(String notificationId, String launchUrl) throws Exception {
        // The notification id goes under "i" and the launch URL, when given, under "u"; custom is
        // nested as a JSON string, not an object.
        JSONObject custom = new JSONObject().put("i", notificationId);
        if (launchUrl != null) {
            custom.put("u", launchUrl);
        }
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), NotificationOpenedReceiver.class)
                .putExtra("onesignalData", new JSONObject().put("alert", "Haber").put("custom", custom.toString()).toString())
                .putExtra("androidNotificationId", notificationId.hashCode());
        Robolectric.buildActivity(NotificationOpenedReceiver.class, opened).create();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        // The started activity is polled for up to 5 seconds, and the array lets the lambda hand
        // the intent back out.
        ConfigServer.idleUntil(() -> (started[0] = app.getNextStartedActivity()) != null, 5);
        return started[0];
    }

    @Test
    public void tappedNotificationStartsTheSplashWithItsLaunchUrl() throws Exception {
        Intent splash = tap("0f0e0d0c-0000-4000-8000-000000000001", "http://127.0.0.1:8731/haber");
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertEquals("text/plain", splash.getType());
        assertEquals("http://127.0.0.1:8731/haber", splash.getStringExtra(Intent.EXTRA_TEXT));

        // Without a "u" key the splash still starts, but it has no EXTRA_TEXT.
        Intent plain = tap("0f0e0d0c-0000-4000-8000-000000000002", null);
        assertEquals(SplashScreen.class.getName(), plain.getComponent().getClassName());
        assertNull(plain.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void splashHandsTheLinkToMainActivityAsNotifyUrl() throws Exception {
        // The config server is open only for the duration of the block, so the splash's requests
        // get answers until it closes.
        try (ConfigServer server = new ConfigServer(Map.of())) {
            Intent text = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:8731/haber");
            SplashScreenTest.launch(text);
            assertEquals("http://127.0.0.1:8731/haber", SplashScreenTest.nextStarted(10).getStringExtra("notifyUrl"));

            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8731/duyuru"))
                    .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
            SplashScreenTest.launch(view);
            assertEquals("http://127.0.0.1:8731/duyuru", SplashScreenTest.nextStarted(10).getStringExtra("notifyUrl"));
        }
    }
}
