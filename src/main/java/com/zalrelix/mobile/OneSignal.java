/*
 * Application subclass that sets up the OneSignal SDK when the process starts: it initialises the
 * SDK, sets the app id and registers the notification handlers. Foreground notifications are shown
 * by completing each event with its own notification. Tapping a notification starts SplashScreen
 * in a new task. The launch URL, when present, is passed as EXTRA_TEXT with type text/plain, the
 * pair SplashScreen.handleIntent checks for. The anonymous handler is the one registered; the
 * class's own notificationOpened repeats its logic.
 */
package com.zalrelix.mobile;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;

public class OneSignal extends Application implements com.onesignal.OneSignal.OSNotificationOpenedHandler {

    @Override
    public final void onCreate() {
        super.onCreate();

        com.onesignal.OneSignal.initWithContext(this);
        // Load the OneSignal App ID from the projects strings.xml file
        com.onesignal.OneSignal.setAppId(getString(R.string.onesignal_appid));
        com.onesignal.OneSignal.setNotificationWillShowInForegroundHandler(event -> event.complete(event.getNotification()));
        // Start the splash screen for a notification, passing its text along when present
        com.onesignal.OneSignal.setNotificationOpenedHandler(new com.onesignal.OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult pd) {
                Intent pdIntent = new Intent(OneSignal.this, SplashScreen.class);
                // NEW_TASK is required because the activity is started from an Application
                // context, not an Activity.
                pdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String customKey;
                OSNotification pdBody = pd.getNotification();
                if (pdBody.getLaunchURL() != null) {
                    customKey = pdBody.getLaunchURL();
                    pdIntent.putExtra(Intent.EXTRA_TEXT, customKey);
                    // The type must be set, since handleIntent reads EXTRA_TEXT only when the type
                    // is text/plain.
                    pdIntent.setType("text/plain");
                }
                startActivity(pdIntent);
            }
        });
    }

    @Override
    public final void notificationOpened(OSNotificationOpenedResult pd) {
        Intent pdIntent = new Intent(this, SplashScreen.class);
        pdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String customKey;
        if (pd.getNotification().getLaunchURL() != null) {
            customKey = pd.getNotification().getLaunchURL();
            pdIntent.putExtra(Intent.EXTRA_TEXT, customKey);
            pdIntent.setType("text/plain");
        }
        startActivity(pdIntent);
    }
}
