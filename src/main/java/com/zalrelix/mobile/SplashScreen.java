/*
 * Plays a full-screen splash video, then starts MainActivity after the number of milliseconds in
 * R.string.splashTime. When R.string.apiURL is set, onCreate sends two Volley requests whose
 * listeners, given this activity, fill the public fields, and AppFeaturesParser then moves on.
 * Without an API URL, handleIntent runs at once. startMainAfterDelay copies the fields into extras
 * under the keys MainActivity reads, and adds a notification or deep-link URL when one is present.
 */
package com.zalrelix.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.splash.AppFeaturesParser;
import app.splash.NavBarParser;
import app.splash.SplashErrorListener;
import app.splash.SplashFailureListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.Volley;

import network.Request;

public class SplashScreen extends AppCompatActivity {
    public String notifyUrl;
    /**
     * Up to 100 menu entries fit in these arrays. MainActivity stops at the first null title, so
     * unused slots are ignored.
     */
    public String[] menuTitles = new String[100];
    public String[] menuAddresses = new String[100];
    public String[] iconUrls = new String[100];
    public String siteUrl;
    public String hostUrl;
    public String toolbarActive;
    public String toolbarColor;
    public String navbarColor;
    public String navbarLogoUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        VideoView videoHolder = (VideoView) findViewById(R.id.videoView);
        videoHolder.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoHolder);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cast requires the VideoView's parent to be a RelativeLayout; the params are then
        // stretched to the display's pixel size.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoHolder.getLayoutParams();
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = metrics.heightPixels;
        layoutParams.leftMargin = 0;
        videoHolder.setLayoutParams(layoutParams);
        // An android.resource URI pointing at the raw splash video in this package.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);
        videoHolder.setVideoURI(video);
        videoHolder.requestFocus();
        videoHolder.start();

        if (!TextUtils.isEmpty(getString(R.string.apiURL))) {
            String apiUrl = getString(R.string.apiURL);
            Request stringRequest = new Request(apiUrl, new NavBarParser(this), new SplashErrorListener(this));
            // Each request gets its own new queue; the two are independent and may finish in
            // either order.
            Volley.newRequestQueue(this).add(stringRequest);
            String apiUrl2 = getString(R.string.apiURL2);
            Request stringRequest2 = new Request(apiUrl2, new AppFeaturesParser(this), new SplashFailureListener(this));
            Volley.newRequestQueue(this).add(stringRequest2);
            // AppFeaturesParser moves on once the features arrive.
            return;
        }

        handleIntent(getIntent());
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            String type = intent.getType();

            // A text/plain intent with a non-empty EXTRA_TEXT, as sent by the notification
            // handler, stores the URL and starts the main screen; any other intent starts it
            // without one.
            if ("text/plain".equals(type)
                    && !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))) {
                notifyUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
                startMainAfterDelay();
                return;
            }
        } else {
            startMainAfterDelay();
        }
        startMainAfterDelay();
    }

    public final void startMainAfterDelay() {
        // The deep-link data is read here, before the thread starts, and later takes precedence
        // over notifyUrl.
        Uri data = getIntent().getData();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The sleep runs on a background thread so the video keeps playing. A
                    // non-numeric splashTime throws NumberFormatException, which this catch does
                    // not handle, though finish still runs.
                    Thread.sleep(Integer.parseInt(getString(R.string.splashTime)));
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    // Menu and style extras are sent only when the API is configured; otherwise
                    // MainActivity falls back to its resource defaults.
                    if (!getString(R.string.apiURL).isEmpty()) {
                        intent.putExtra("menuBaslik", menuTitles);
                        intent.putExtra("menuAdres", menuAddresses);
                        intent.putExtra("ikonList", iconUrls);
                        intent.putExtra("hostAdresi", hostUrl);
                        intent.putExtra("siteAdresi", siteUrl);
                        intent.putExtra("toolbarAktif", toolbarActive);
                        intent.putExtra("toolbarRenk", toolbarColor);
                        intent.putExtra("navbarRenk", navbarColor);
                        intent.putExtra("navbarLogo", navbarLogoUrl);
                    }
                    if (data != null) {
                        notifyUrl = data.toString();
                        intent.putExtra("notifyUrl", notifyUrl);
                    } else if (!TextUtils.isEmpty(notifyUrl)) {
                        intent.putExtra("notifyUrl", notifyUrl);
                    }
                    startActivity(intent);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                } finally {
                    // In finally, so the splash closes even when the sleep is interrupted and
                    // MainActivity is never started.
                    finish();
                }
            }
        }.start();
    }

}
