/*
 * Robolectric tests for the WebView client of a launched MainActivity, covering how
 * shouldOverrideUrlLoading routes links and how onReceivedSslError answers. route() checks the
 * client's return value and then takes the next started activity, so each call uses up exactly one
 * started intent, or null if none was started. install() adds fake apps to the shadow package
 * manager so the maps and WhatsApp routes can resolve. The routing test depends on call order: a
 * geo route is tried before and after the maps install, and activity checking is switched on for a
 * stretch in the middle and then off again.
 */
package com.zalrelix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewClientTest {
    MainActivity main;
    WebViewClient client;

    @Before
    public void launch() {
        // The Picasso provider is registered before the activity is launched, so it exists when
        // MainActivity first runs.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalrelix.mobile.com.squareup.picasso");
        main = MainActivityTest.launch("aktif", null);
        // The client is read back from the WebView's shadow, so the tests call the exact instance
        // MainActivity installed.
        client = shadowOf(main.webView).getWebViewClient();
    }

    /**
     * Registers a fake activity `pkg.Main` with one filter that needs the given action, the
     * DEFAULT category and either a data scheme or, when scheme is null, a MIME type.
     */
    static void install(String pkg, String action, String scheme, String type) throws Exception {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else {
            filter.addDataType(type);
        }
        // addActivityIfNotPresent runs first because the filter can only be attached to an
        // activity the shadow package manager already knows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * routedOut is the value shouldOverrideUrlLoading must return: true means the client took the
     * URL itself, false means the WebView loads it.
     */
    Intent route(String url, boolean routedOut) {
        assertEquals(routedOut, client.shouldOverrideUrlLoading(main.webView, url));
        return MainActivityTest.started();
    }

    @Test
    public void linksGoOutAsIntentsAndTheAllowedHostStays() throws Exception {
        assertEquals("tel:4440000", route("tel:4440000", true).getDataString());
        Intent mail = route("mailto:info@zalrelix.test", true);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@zalrelix.test", mail.getDataString());

        // Before the maps package is installed, the geo link is still consumed but nothing starts;
        // after install, a maps URL with daddr=41.0,29.0 becomes geo:41.0,29.0 sent to that
        // package.
        assertNull(route("geo:41.0,29.0", true));
        install("com.google.android.apps.maps", Intent.ACTION_VIEW, "geo", null);
        Intent map = route("https://maps.google.com/maps?daddr=41.0,29.0", true);
        assertEquals("geo:41.0,29.0", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        // With checking on, Robolectric's startActivity throws ActivityNotFoundException for
        // intents no installed activity handles, so each null below means the route returned true
        // without crashing and started nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(route("mailto:info@zalrelix.test", true));
        assertNull(route("tel:4440000", true));
        // An unresolved WhatsApp link also shows the toast checked next; once an ACTION_SEND
        // text/plain handler is installed, the text query value becomes EXTRA_TEXT.
        assertNull(route("whatsapp://send?text=Merhaba", true));
        assertEquals("Cihazınızda Whatsapp Uygulaması Tespit Edilemedi.", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp", Intent.ACTION_SEND, null, "text/plain");
        Intent share = route("whatsapp://send?text=Merhaba", true);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Merhaba", share.getStringExtra(Intent.EXTRA_TEXT));
        // Checking is switched off again so later plain VIEW intents are recorded even though no
        // app handles them.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        assertEquals("https://www.instagram.com/zalrelix", route("https://www.instagram.com/zalrelix", true).getDataString());
        Intent other = route("https://other.test/a", true);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://other.test/a", other.getDataString());
        // This host contains the allowed host's text and ends with it, yet it still leaves the
        // app, so the host check is neither a substring nor a suffix match.
        assertEquals("https://notzalrelix.test/a", route("https://notzalrelix.test/a", true).getDataString());
        assertNull(route("https://www.zalrelix.test/sayfa", false));
    }

    /**
     * Stores the name of the last handler call; null means neither proceed nor cancel has run yet.
     */
    static final class RecordingHandler extends SslErrorHandler {
        String outcome;

        @Override
        public void proceed() {
            outcome = "proceed";
        }

        @Override
        public void cancel() {
            outcome = "cancel";
        }
    }

    @Test
    public void sslErrorIsShownInModeOneAndAlwaysCancels() {
        // Both the positive and the negative dialog button must end in cancel, so neither choice
        // lets the page load go ahead.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            RecordingHandler handler = new RecordingHandler();
            client.onReceivedSslError(main.webView, handler, null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("SSL Hatası Oluştu", shadowOf(dialog).getMessage());
            assertNull(handler.outcome);
            dialog.getButton(button).performClick();
            // The main looper is idled so work posted by the click runs before the outcome is
            // checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("cancel", handler.outcome);
        }
        // In mode 0 the client cancels at once; the reset clears the dialog left by the loop, so
        // the null check proves no new dialog was made.
        main.sslMode = 0;
        RecordingHandler handler = new RecordingHandler();
        ShadowAlertDialog.reset();
        client.onReceivedSslError(main.webView, handler, null);
        assertEquals("cancel", handler.outcome);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
