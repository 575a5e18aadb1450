/*
 * Hosts the app's main WebView screen. onCreate reads the extras sent by SplashScreen and picks
 * the start URL and the allowed host, then configures the WebView with MainWebViewClient. It also
 * builds the navigation drawer from the parallel arrays of titles, addresses and icon URLs, and
 * styles the toolbar and drawer. Each dynamic menu item's id is its array index, so
 * onNavigationItemSelected indexes menuAddresses with it. The public fields are shared with
 * MainWebViewClient and the app.splash listeners, so the views they touch are assigned in onCreate
 * before the first page loads.
 */
package com.zalrelix.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.splash.MainDrawerListener;
import app.splash.SwipeRefreshListener;

import com.google.android.material.navigation.NavigationView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import drawer.DrawerArrowBase;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    public DrawerLayout drawerLayout;
    public MainDrawerListener drawerToggle;
    public ActionBar actionBar;

    public LinearLayout webViewLayout;
    public SwipeRefreshLayout swipeRefresh;
    public WebView webView;
    public CardView loadingIndicator;
    public TextView loadingBackground;
    public ConstraintLayout noConnectionLayout;

    public String currentUrl;
    public String siteUrl;
    public String notifyUrl;
    public String allowedHost;
    public String hostUrl;
    public String toolbarActive;
    public String toolbarColor;
    public String navbarColor;
    public String navbarLogoUrl;

    public WebSettings webSettings;
    public NavigationView navigationView;
    public Menu menu;
    public ImageView navLogo;

    /**
     * Read by MainWebViewClient.onReceivedSslError: 1 routes the error through a dialog, and any
     * other value cancels it at once. Nothing in this file changes it.
     */
    public int sslMode = 1;
    /**
     * Set by the first back press once there is no WebView history, and cleared 2000 ms later, so
     * a second press inside that window exits.
     */
    public boolean backPressedOnce = false;
    /**
     * Loop counter in onCreate. IconLoadTarget's field initializer also reads it, so each target
     * captures the index that is current when it is constructed.
     */
    public int menuIndex = 0;
    /**
     * These arrays are indexed by menu item id. They start empty, so an activity with no extras
     * adds no dynamic items.
     */
    public String[] menuTitles = new String[0];
    public String[] menuAddresses = new String[0];
    public String[] iconUrls = new String[0];

    /**
     * Incremented once for each menu item whose icon is settled: either its URL was empty or its
     * bitmap has loaded.
     */
    public int iconIndex = 0;
    public IconLoadTarget iconTarget = new IconLoadTarget();
    // Picasso holds targets weakly, so each item's target is kept here.
    public final List<Target> iconTargets = new ArrayList<>();

    private class IconLoadTarget implements Target {
        /**
         * Captured once at construction. Targets are created inside onCreate's loop, so for the
         * third item menuIndex is 2 and the bitmap later goes to the item with id 2.
         */
        private final int itemId = menuIndex;

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Drawable resource =
                    new BitmapDrawable(getResources(), bitmap);
            // Bitmaps can arrive in any order, and the captured id is what ties each one to the
            // right drawer item.
            menu.findItem(itemId).setIcon(resource);
            iconIndex++;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            notifyUrl = bundle.getString("notifyUrl");
            menuTitles = bundle.getStringArray("menuBaslik");
            menuAddresses = bundle.getStringArray("menuAdres");
            iconUrls = bundle.getStringArray("ikonList");
            siteUrl = bundle.getString("siteAdresi");
            hostUrl = bundle.getString("hostAdresi");
            toolbarActive = bundle.getString("toolbarAktif");
            toolbarColor = bundle.getString("toolbarRenk");
            navbarColor = bundle.getString("navbarRenk");
            navbarLogoUrl = bundle.getString("navbarLogo");
            if (!TextUtils.isEmpty(notifyUrl)) {
                allowedHost = TextUtils.isEmpty(hostUrl) ? getString(R.string.hostURL) : hostUrl;
                if (isAllowedUrl(notifyUrl)) {
                    currentUrl = notifyUrl;
                } else {
                    currentUrl = TextUtils.isEmpty(siteUrl) ? getString(R.string.webURL) : siteUrl;
                    String scheme = Uri.parse(notifyUrl).getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        u.d_2.q(this, notifyUrl);
                    }
                }
            } else {
                // Without a notification URL the extras are used as given, with no resource
                // fallback, so both may be null here.
                currentUrl = siteUrl;
                allowedHost = hostUrl;
            }
        } else {
            currentUrl = getString(R.string.webURL);
            allowedHost = getString(R.string.hostURL);
        }
        webViewLayout = findViewById(R.id.webView_Layout);
        swipeRefresh = findViewById(R.id.swiperefresh);
        webView = findViewById(R.id.webView);
        loadingBackground = findViewById(R.id.loadingBackground);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        noConnectionLayout = findViewById(R.id.no_connection_layout);
        Button btRefreshPage = findViewById(R.id.refreshPage);
        btRefreshPage.setOnClickListener(this);
        webView.requestFocus();
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setUseWideViewPort(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every page load go to the network rather than the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        // The client must be set before loadUrl so the first page's callbacks reach
        // MainWebViewClient. Those callbacks use the loading and layout views assigned just above.
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.loadUrl(currentUrl);
        drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
        navigationView = findViewById(R.id.navView);
        View headerView = navigationView.getHeaderView(0);
        navLogo = headerView.findViewById(R.id.navbarLogo1);
        drawerToggle = new MainDrawerListener(this, this, drawerLayout);
        navigationView.setItemTextColor(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
        // Register the toggle as a listener of the drawer
        drawerLayout.addDrawerListener(drawerToggle);
        // Sync the toggle indicator with the current state of the start drawer
        drawerToggle.syncState();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (toolbarActive != null) {
                // The toolbar is shown only for the exact value "aktif"; null or any other value
                // hides it.
                if (toolbarActive.equals("aktif")) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            } else {
                actionBar.hide();
            }
        }
        menu = navigationView.getMenu();

        // The loop stops at the first null title, so the trailing empty slots of SplashScreen's
        // 100-entry arrays add nothing. Every index that has a title also needs a non-null
        // iconUrls entry, or isEmpty throws.
        for (menuIndex = 0; menuTitles != null && menuIndex < menuTitles.length && menuTitles[menuIndex] != null; menuIndex++) {

            menu.add(Menu.NONE, menuIndex, Menu.NONE, menuTitles[menuIndex]);
            if (iconUrls[menuIndex].isEmpty()) {
                iconIndex++;
            } else {
                IconLoadTarget target = new IconLoadTarget();
                iconTargets.add(target);
                Picasso.get().load(iconUrls[menuIndex]).into(target);
            }
        }
        // These fixed items reuse ids 1 and 2, which clash with dynamic items 1 and 2, so the
        // selection handler also checks the group id.
        menu.add(R.id.second_group, 1, 4, "Paylaş");
        menu.add(R.id.second_group, 2, 5, "Uygulamadan Çık");
        navigationView.setNavigationItemSelectedListener(this);
        toolbarPrepare();
    }


    private boolean isAllowedUrl(String url) {
        if (TextUtils.isEmpty(allowedHost)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null
                || (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String base = allowedHost.toLowerCase(Locale.ROOT);
        return host.equals(base) || host.endsWith("." + base);
    }

    private void toolbarPrepare() {
        if (toolbarColor != null) {
            ActionBar appBar = getSupportActionBar();
            // Color.parseColor throws IllegalArgumentException on a malformed string, so the
            // colour extras must be valid colour strings.
            int color = Color.parseColor(toolbarColor);
            Drawable drawable = new ColorDrawable(color);
            appBar.setBackgroundDrawable(drawable);
        }
        if (navbarColor != null) {
            int navbarColor1 = Color.parseColor(navbarColor);
            navigationView.setBackgroundColor(navbarColor1);
        }

        Picasso.get().load(navbarLogoUrl).fit().into(navLogo);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Shares the page currently shown, not the start URL, through a system chooser.
        if (item.getGroupId() == R.id.second_group && item.getItemId() == 1) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(share, "Paylaş"));
        } else if (item.getGroupId() == R.id.second_group && item.getItemId() == 2) {
            // finishAffinity closes this activity and every activity below it in the task.
            finishAffinity();
        } else {
            // A dynamic item's id is its index into menuAddresses, as assigned in onCreate's loop.
            webView.loadUrl(menuAddresses[item.getItemId()]);
        }
        drawerLayout.closeDrawer(Gravity.START);
        // Returning false leaves the item unmarked as selected in the NavigationView.
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        DrawerArrowBase toggle = drawerToggle;
        // The home button opens or closes the drawer only while the toggle's drawer indicator is
        // enabled; otherwise the event falls through.
        if (menuItem.getItemId() == android.R.id.home && toggle.drawerIndicatorEnabled) {
            toggle.toggle();
            return true;
        } else if (id == R.id.telegram) {
            u.d_2.q(this, "https://links.example/telegram");
        } else if (id == R.id.facebook) {
            u.d_2.q(this, "https://links.example/twitter");
        } else if (id == R.id.instagram) {
            u.d_2.s(this, "https://links.example/instagram");
        }
        // Social items do their work above and then fall through to the default handling, like any
        // unmatched id.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onBackPressed() {

        // WebView history is walked back first; only with no history does the press count toward
        // exiting.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else if (!this.backPressedOnce) {
            this.backPressedOnce = true;
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, getString(R.string.exitText), 0).show();
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    MainActivity mainActivity = MainActivity.this;
                    mainActivity.backPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refreshPage) {
            // The reload is issued first. The layout swap below then hides the WebView while
            // offline, and brings it back only if it was hidden.
            this.webView.reload();
            if (!NetworkUtils.isNetworkAvailable(this)) {
                this.webViewLayout.setVisibility(View.GONE);
                this.noConnectionLayout.setVisibility(View.VISIBLE);
            } else if (this.webViewLayout.getVisibility() == View.GONE) {
                this.webViewLayout.setVisibility(View.VISIBLE);
                this.noConnectionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public static final class NetworkUtils {

        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // True only when an active network exists, is available and is connected. Each check
            // calls getActiveNetworkInfo again.
            return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
        }
    }
}
