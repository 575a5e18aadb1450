/*
 * Exercises MainActivity under Robolectric with the intent extras the splash sends. It covers page
 * loading and host checks, the loading and offline views, the drawer menu built from the extras,
 * the drawer indicator and action bar, colours and logo, the options links, back handling and pull
 * to refresh. Tests that load remote images start a ConfigServer first. settle and
 * ConfigServer.idleUntil step the main looper so that animations and image loads finish before the
 * asserts.
 */
package com.zalrelix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SITE = "https://www.zalrelix.test/";

    @Before
    public void hostPart() {
        // Registered before each test because MainActivity loads images through Picasso, which
        // needs this provider under the package-derived authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalrelix.mobile.com.squareup.picasso");
    }

    /** Starts MainActivity with the extras the splash sends, as the splash does. */
    static MainActivity launch(String toolbar, String notifyUrl, String... icons) {
        // Each icon gets a title and an address by index, so three icons give pages sayfa0 to
        // sayfa2 under SITE and titles numbered 0 to 2.
        String[] titles = new String[icons.length];
        String[] addresses = new String[icons.length];
        for (int i = 0; i < icons.length; i++) {
            titles[i] = "Sayfa " + i;
            addresses[i] = SITE + "sayfa" + i;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("menuBaslik", titles).putExtra("menuAdres", addresses).putExtra("ikonList", icons)
                .putExtra("hostAdresi", "zalrelix.test").putExtra("siteAdresi", SITE)
                .putExtra("toolbarAktif", toolbar).putExtra("toolbarRenk", "#1E88E5")
                .putExtra("navbarRenk", "#37474F").putExtra("notifyUrl", notifyUrl)
                .putExtra("navbarLogo", "http://127.0.0.1:8731/logo.png");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String lastLoaded(MainActivity main) {
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    /** Lets a second of animation frames pass: the drawer's slide and the action bar's show and hide. */
    static void settle(MainActivity main) {
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Lets the drawer's drag helper advance its scroll once per frame, which drawing would
            // do on a device, so the slide reaches its end.
            main.drawerLayout.computeScroll();
        }
    }

    static Intent started() {
        // Takes the oldest activity start not yet taken, so each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mainPageLoadsTheSiteOrANotifyUrlOfTheAllowedHost() {
        MainActivity main = launch("aktif", null);
        WebSettings settings = main.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        // Without notifyUrl, the site address loads.
        assertEquals(SITE, lastLoaded(main));

        // A notifyUrl on a subdomain of the allowed host loads in place of the site.
        assertEquals("https://haber.zalrelix.test/1", lastLoaded(launch("aktif", "https://haber.zalrelix.test/1")));

        // A notifyUrl on another host leaves the site loaded and goes outside the app as an
        // ACTION_VIEW intent.
        assertEquals(SITE, lastLoaded(launch("aktif", "https://other.test/2")));
        Intent out = started();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.test/2", out.getDataString());

        Intent onlyNotifyUrl = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notifyUrl", "http://127.0.0.1:8731/haber");
        // With no host extra and only notifyUrl, that URL loads as given and the menu holds just
        // its two fixed items.
        MainActivity bare = Robolectric.buildActivity(MainActivity.class, onlyNotifyUrl).setup().get();
        assertEquals("http://127.0.0.1:8731/haber", lastLoaded(bare));
        assertEquals(2, bare.menu.size());
    }

    @Test
    public void pageStateHidesTheLoadingViewsAndShowsTheOfflineView() {
        MainActivity main = launch("aktif", null);
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        // Starting a page must hide both loading views at once; the background is then shown again
        // by hand to prove that onPageFinished hides it too.
        client.onPageStarted(main.webView, SITE, null);
        assertEquals(View.GONE, main.loadingIndicator.getVisibility());
        assertEquals(View.GONE, main.loadingBackground.getVisibility());
        main.loadingBackground.setVisibility(View.VISIBLE);
        client.onPageFinished(main.webView, SITE);
        assertEquals(View.GONE, main.loadingBackground.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so starting a page swaps the web view layout
        // for the offline one, and a refresh while offline keeps the offline view.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onPageStarted(main.webView, SITE, null);
        assertEquals(View.GONE, main.webViewLayout.getVisibility());
        assertEquals(View.VISIBLE, main.noConnectionLayout.getVisibility());
        main.findViewById(R.id.refreshPage).performClick();
        assertEquals(View.VISIBLE, main.noConnectionLayout.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.findViewById(R.id.refreshPage).performClick();
        assertEquals(View.VISIBLE, main.webViewLayout.getVisibility());
        assertEquals(View.GONE, main.noConnectionLayout.getVisibility());
        // Two reloads by now, one for each refresh click, whether offline or online.
        assertEquals(2, shadowOf(main.webView).getReloadInvocations());
    }

    @Test
    public void drawerMenuHoldsTheApiItemsWithTheirIconsAndDoesWhatEachNames() throws Exception {
        try (ConfigServer server = new ConfigServer(Map.of())) {
            // The empty middle icon must leave item 1 without an icon, while the two URLs load
            // from the config server.
            MainActivity main = launch("aktif", null, "http://127.0.0.1:8731/home.png", "", "http://127.0.0.1:8731/contact.png");
            Menu menu = main.navigationView.getMenu();
            // Icons load asynchronously, so the looper runs until both appear or 10 s pass.
            ConfigServer.idleUntil(() -> menu.getItem(0).getIcon() != null && menu.getItem(2).getIcon() != null, 10);
            // Three page items, then share and exit.
            assertEquals(5, menu.size());
            assertEquals("Sayfa 1", menu.getItem(1).getTitle());
            assertNotNull(menu.getItem(0).getIcon());
            assertNull(menu.getItem(1).getIcon());
            assertNotNull(menu.getItem(2).getIcon());
            assertEquals("Paylaş", menu.getItem(3).getTitle());
            assertEquals("Uygulamadan Çık", menu.getItem(4).getTitle());

            // Opened without animation, so the item action below starts from an open drawer and
            // must close it.
            main.drawerLayout.openDrawer(GravityCompat.START, false);
            ((MenuBuilder) menu).performItemAction(menu.getItem(1), 0);
            settle(main);
            assertEquals(SITE + "sayfa1", lastLoaded(main));
            assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));

            ((MenuBuilder) menu).performItemAction(menu.getItem(3), 0);
            // Share wraps a text/plain intent in a chooser whose text is the page now loaded.
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", share.getType());
            assertEquals(SITE + "sayfa1", share.getStringExtra(Intent.EXTRA_TEXT));
            assertFalse(main.isFinishing());

            ((MenuBuilder) menu).performItemAction(menu.getItem(4), 0);
            // The exit item finishes the activity.
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void drawerMovesTheIndicatorAndTheActionBarAndHomeTogglesIt() throws Exception {
        // Runs twice: aktif shows the action bar while the drawer is closed and hides it while
        // open, and pasif does the opposite.
        for (String toolbar : new String[] {"aktif", "pasif"}) {
            MainActivity main = launch(toolbar, null);
            boolean active = toolbar.equals("aktif");
            assertEquals(active, main.getSupportActionBar().isShowing());
            main.drawerLayout.openDrawer(GravityCompat.START, false);
            settle(main);
            // After settling, the arrow drawable sits fully at 1 when the drawer is open and at 0
            // when it is closed.
            assertEquals(1.0F, main.drawerToggle.arrowDrawable.getProgress(), 0.0F);
            assertEquals(!active, main.getSupportActionBar().isShowing());
            main.drawerLayout.closeDrawer(GravityCompat.START, false);
            settle(main);
            assertEquals(0.0F, main.drawerToggle.arrowDrawable.getProgress(), 0.0F);
            assertEquals(active, main.getSupportActionBar().isShowing());

            // The home item toggles the drawer, so from closed it opens it.
            shadowOf(main).clickMenuItem(android.R.id.home);
            settle(main);
            assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void toolbarAndDrawerTakeTheApiLook() throws Exception {
        try (ConfigServer server = new ConfigServer(Map.of())) {
            MainActivity main = launch("aktif", null);
            View bar = main.findViewById(androidx.appcompat.R.id.action_bar_container);
            // The hex colour extras become opaque ARGB, so #1E88E5 reads back as 0xFF1E88E5; the
            // bar's background is read by reflection.
            assertEquals(0xFF1E88E5, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
            assertEquals(0xFF37474F, ((ColorDrawable) main.navigationView.getBackground()).getColor());
            ImageView logo = main.navigationView.getHeaderView(0).findViewById(R.id.navbarLogo1);
            // The header logo loads from the navbarLogo URL, so the test waits up to 10 s for it.
            ConfigServer.idleUntil(() -> logo.getDrawable() != null, 10);
            assertNotNull(logo.getDrawable());
        }
    }

    @Test
    public void optionsItemsOpenTheirLinksOutsideTheApp() {
        MainActivity main = launch("aktif", null);
        // Three option items, each expected to start ACTION_VIEW with the link at the same
        // position in the array below.
        assertEquals(3, shadowOf(main).getOptionsMenu().size());
        int[] items = {R.id.telegram, R.id.facebook, R.id.instagram};
        String[] links = {"https://links.example/telegram", "https://links.example/twitter", "https://links.example/instagram"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent out = started();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(links[i], out.getDataString());
        }
    }

    @Test
    public void backGoesBackInTheWebViewThenLeavesOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = launch("aktif", null);
        // While the web view can go back, back navigates it rather than counting toward exit.
        shadowOf(main.webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
        shadowOf(main.webView).setCanGoBack(false);

        // The first back press with no history only shows the exit toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exitText), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2.1 s lets the first press expire, so the next press counts as a first press
        // again, and the one right after it finishes the activity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsThePageAndEndsRefreshing() {
        MainActivity main = launch("aktif", null);
        // SwipeRefreshLayout has no getter for its listener, so the test reads the field by
        // reflection and calls it as a pull would.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(main.swipeRefresh, "mListener");
        main.swipeRefresh.setRefreshing(true);
        listener.onRefresh();
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());
        // The listener must also end the refreshing state, or the spinner would keep showing.
        assertFalse(main.swipeRefresh.isRefreshing());
    }
}
