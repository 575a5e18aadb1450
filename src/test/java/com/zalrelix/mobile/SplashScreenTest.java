package com.zalrelix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launchCarriesTheApiConfigToMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (ConfigServer server = new ConfigServer(Map.of())) {
            ActivityController<SplashScreen> splash =
                    Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
            assertTrue(!splash.get().getSupportActionBar().isShowing());
            ShadowApplication shadowApp = shadowOf(app);
            Intent[] started = new Intent[1];
            ConfigServer.idleUntil(() -> (started[0] = shadowApp.getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
            assertArrayEquals(new String[] {"Ana Sayfa", "İletişim"}, started[0].getStringArrayExtra("menuBaslik"));
            assertEquals("http://127.0.0.1:8731/", started[0].getStringExtra("siteAdresi"));
            assertEquals("aktif", started[0].getStringExtra("toolbarAktif"));
            assertTrue(splash.get().isFinishing());
        }
    }
}
