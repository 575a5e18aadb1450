package com.zalrelix.mobile;

import android.content.Context;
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

import e.f_2;
import e.s_2;

import g.d_2;

import j5.b0_2;
import j5.c0_2;
import j5.f0_2;
import j5.v;
import j5.w_2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends f_2 implements NavigationView.a_2, View.OnClickListener {
    public DrawerLayout drawerLayout;
    public MainDrawerListener drawerToggle;
    public e.a_2 actionBar;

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

    public int sslMode = 1;
    public boolean backPressedOnce = false;
    public int menuIndex = 0;
    public String[] menuTitles = new String[0];
    public String[] menuAddresses = new String[0];
    public String[] iconUrls = new String[0];

    public int iconIndex = 0;
    public IconLoadTarget iconTarget = new IconLoadTarget();

    private class IconLoadTarget implements b0_2 {
        @Override
        public void a() {
        }

        @Override
        public void b(Bitmap bitmap) {
            Drawable resource =
                    new BitmapDrawable(getResources(), bitmap);
            menu.findItem(iconIndex).setIcon(resource);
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
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.loadUrl(currentUrl);
        drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
        navigationView = findViewById(R.id.navView);
        View headerView = navigationView.h.c.getChildAt(0);
        navLogo = headerView.findViewById(R.id.navbarLogo1);
        drawerToggle = new MainDrawerListener(this, this, drawerLayout);
        navigationView.setItemTextColor(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
        // Register the toggle as a listener of the drawer
        if (drawerToggle != null) {
            if (drawerLayout.t == null) {
                drawerLayout.t = new ArrayList<>();
            }
            drawerLayout.t.add(drawerToggle);
        }
        // Sync the toggle indicator with the current state of the start drawer
        e.b_2 toggle = drawerToggle;
        DrawerLayout toggleLayout = toggle.b;
        View startDrawer = toggleLayout.e(Gravity.START);
        toggle.e((startDrawer != null ? toggleLayout.n(startDrawer) : false) ? 1.0F : 0.0F);
        if (toggle.e) {
            d_2 arrow = toggle.c;
            DrawerLayout arrowLayout = toggle.b;
            View drawer = arrowLayout.e(Gravity.START);
            int description = (drawer != null ? arrowLayout.n(drawer) : false) ? toggle.g : toggle.f;
            if (!toggle.h && !toggle.a.d()) {
                Log.w("ActionBarDrawerToggle",
                        "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                toggle.h = true;
            }
            toggle.a.b(arrow, description);
        }
        actionBar = p();
        if (actionBar != null) {
            p().b(true);
            if (toolbarActive != null) {
                if (toolbarActive.equals("aktif")) {
                    actionBar.c();
                } else {
                    actionBar.a();
                }
            } else {
                actionBar.a();
            }
        }
        ((s_2) actionBar).e.u();
        menu = navigationView.getMenu();

        for (menuIndex = 0; menuIndex < menuTitles.length; menuIndex++) {

            menu.add(Menu.NONE, menuIndex, Menu.NONE, menuTitles[menuIndex]);
            if (iconUrls[iconIndex].isEmpty()) {
                iconIndex++;
            } else {
                w_2 results = j5.s_2.d().e(iconUrls[iconIndex]);
                b0_2 target = iconTarget;
                long started = System.nanoTime();
                f0_2.a();
                if (target == null) {
                    throw new IllegalArgumentException("Target must not be null.");
                }
                if (results.c) {
                    throw new IllegalStateException("Fit cannot be used with a Target.");
                }
                v.a_2 data = results.b;
                if (!((data.a == null && data.b == 0) ? false : true)) {
                    j5.s_2 dispatcher = results.a;
                    Objects.requireNonNull(dispatcher);
                    dispatcher.a(target);
                } else {
                    v request = results.a(started);
                    String requestKey = f0_2.b(request);
                    Bitmap bitmap = b0.c_2.a(0) ? results.a.f(requestKey) : null;
                    if (bitmap != null) {
                        j5.s_2 dispatcher = results.a;
                        Objects.requireNonNull(dispatcher);
                        dispatcher.a(target);
                        target.b(bitmap);
                    } else {
                        c0_2 job = new c0_2(results.a, target, request, requestKey);
                        results.a.c(job);
                    }
                }
            }
        }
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
            e.a_2 appBar = p();
            int color = Color.parseColor(toolbarColor);
            Drawable drawable = new ColorDrawable(color);
            s_2 actionBar = (s_2) appBar;
            actionBar.d.setPrimaryBackground(drawable);
        }
        if (navbarColor != null) {
            int navbarColor1 = Color.parseColor(navbarColor);
            navigationView.setBackgroundColor(navbarColor1);
        }

        w_2 results = j5.s_2.d().e(navbarLogoUrl);
        results.c = true;
        results.b(navLogo, null);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        e.b_2 toggle = drawerToggle;
        if (menuItem.getItemId() == android.R.id.home && toggle.e) {
            toggle.f();
            return true;
        } else if (id == R.id.telegram) {
            u.d_2.q(this, "https://links.example/telegram");
        } else if (id == R.id.facebook) {
            u.d_2.q(this, "https://links.example/twitter");
        } else if (id == R.id.instagram) {
            u.d_2.s(this, "https://links.example/instagram");
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onBackPressed() {

        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else if (!this.backPressedOnce) {
            this.backPressedOnce = true;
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
            return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
        }
    }
}
