package com.zalrelix.mobile;

import android.app.Application;
import android.content.Intent;

import com.onesignal.d2_2;
import com.onesignal.e3;
import com.onesignal.u1_2;

import e2.l_2;

public class OneSignal extends Application implements e3.s_2 {

    @Override
    public final void onCreate() {
        super.onCreate();

        e3.B(this);
        // Load the OneSignal App ID from the projects strings.xml file
        e3.T(getString(R.string.onesignal_appid));
        e3.n = l_2.e;
        // Start the splash screen for a notification, passing its text along when present
        Intent pdIntent = new Intent(this, SplashScreen.class);
        pdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        e3.o = new e3.s_2() {
            @Override
            public void a(d2_2 pd) {
                String customKey;
                u1_2 pdBody = pd.c;
                if (pdBody.n != null) {
                    customKey = pdBody.n;
                    pdIntent.putExtra(Intent.EXTRA_TEXT, customKey);
                    pdIntent.setType("text/plain");
                }
                startActivity(pdIntent);
            }
        };
        if (e3.p) {
            e3.h();
        }
    }

    @Override
    public final void a(d2_2 pd) {
        Intent pdIntent = new Intent(this, SplashScreen.class);
        pdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String customKey;
        if (pd.c.n != null) {
            customKey = pd.c.n;
            pdIntent.putExtra(Intent.EXTRA_TEXT, customKey);
            pdIntent.setType("text/plain");
        }
        startActivity(pdIntent);
    }
}
