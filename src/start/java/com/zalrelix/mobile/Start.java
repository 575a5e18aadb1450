/*
 * Runs the app end to end on Robolectric and prints what the main screen shows. It registers
 * Picasso's provider, builds the splash activity with the package's launch intent, and steps the
 * main looper until the splash starts another activity. It then builds MainActivity from that
 * intent, lets it run, and prints the loaded URL, the action bar's visibility and the drawer
 * menu's items.
 */
package com.zalrelix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start where Robolectric stands for the device: the host creates what the manifest
 * declares, launches the manifest's MAIN/LAUNCHER activity, lets the splash run its course,
 * follows the MainActivity it starts and prints what that screen shows. README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Registered by hand under the authority built from the package name, the one Picasso's
        // own manifest entry would use.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        Intent next = null;
        // Each pass advances simulated time by 10 ms and sleeps 10 ms of real time for background
        // threads, giving the splash up to about 10 s of simulated time.
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("the splash started no screen");
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // 100 passes of 50 ms give MainActivity about 5 s of simulated time to load its page, menu
        // and icons.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        System.out.println("screen: " + main.getClass().getSimpleName());
        System.out.println("loaded URL: " + shadowOf(main.webView).getLastLoadedUrl());
        System.out.println("action bar: " + (main.getSupportActionBar().isShowing() ? "shown" : "hidden"));
        Menu menu = main.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu item: " + menu.getItem(i).getTitle()
                    + (menu.getItem(i).getIcon() != null ? " (icon)" : ""));
        }
    }
}
