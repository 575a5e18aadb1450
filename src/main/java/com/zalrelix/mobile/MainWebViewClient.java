/*
 * Handles the WebView's events for MainActivity, reading and changing the activity's public views
 * and fields. Page start and finish hide the loading views, and page start also swaps between the
 * WebView and the no-connection layout according to connectivity. URL loading sends special
 * schemes and hosts to other apps and keeps only allowed-host links inside the WebView. SSL errors
 * either go to a dialog or are cancelled, depending on activity.sslMode.
 */
package com.zalrelix.mobile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import u.d_2;

public final class MainWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, SslError error) {
        // In mode 1 the handler is passed to both button listeners, so the SSL decision is made
        // when the user taps. In any other mode it is cancelled immediately.
        if (this.activity.sslMode == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
            alertDialogBuilder.setMessage("SSL Hatası Oluştu");
            alertDialogBuilder.setPositiveButton("Devam Et", new PositiveClickListener(handler));
            alertDialogBuilder.setNegativeButton("Kapat", new NegativeClickListener(handler));
            alertDialogBuilder.create().show();
            return;
        }
        handler.cancel();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.loadingIndicator.setVisibility(View.GONE);
        activity.loadingBackground.setVisibility(View.GONE);
        // Connectivity is re-checked on every page start, so navigation while offline shows the
        // no-connection layout.
        if (!MainActivity.NetworkUtils.isNetworkAvailable(this.activity)) {
            this.activity.webViewLayout.setVisibility(View.GONE);
            this.activity.noConnectionLayout.setVisibility(View.VISIBLE);
        } else if (this.activity.webViewLayout.getVisibility() == View.GONE) {
            this.activity.webViewLayout.setVisibility(View.VISIBLE);
            this.activity.noConnectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.loadingBackground.setVisibility(View.GONE);
        activity.loadingIndicator.setVisibility(View.GONE);
        // Third-party cookie acceptance is re-applied after every finished page.
        CookieManager.getInstance().setAcceptThirdPartyCookies(activity.webView, true);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        // Returning true below means the WebView does not load the URL itself, and false lets it
        // load. The scheme checks run before the host check, because tel: and mailto: URLs have no
        // host.
        String messager = activity.allowedHost;
        Uri uri = Uri.parse(url);


        if (url.startsWith("tel:")) {
            Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(dialIntent);
            } catch (ActivityNotFoundException exm) {
                // No phone app: the link is left alone, as a map link is without a maps app.
            }
            return true;
        } else if (url.startsWith("mailto:")) {
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse(url));
            try {
                activity.startActivity(mailIntent);
            } catch (ActivityNotFoundException exm) {
                // No mail app: the link is left alone, as a map link is without a maps app.
            }
            return true;
        } else if (url.startsWith("geo:") || "maps.google.com".equals(uri.getHost())) {
            String geoIntent = url.replace("https://maps.google.com/maps?daddr=", "geo:");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(geoIntent));
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
            return true;
        } else if (url.startsWith("whatsapp")) {
            Intent share = new Intent(Intent.ACTION_SEND);
            String text = url.replace("whatsapp://send?text=", "");
            share.setType("text/plain");
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_TEXT, text);
            try {
                activity.startActivity(share);
            } catch (ActivityNotFoundException exm) {
                Toast.makeText(activity, "Cihazınızda Whatsapp Uygulaması Tespit Edilemedi.", Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (url.contains("instagram.com")) {
            d_2.s(activity, url);
            return true;
        } else if (!TextUtils.isEmpty(messager)
                && (uri.getHost() == null || !(uri.getHost().equals(messager) || uri.getHost().endsWith("." + messager)))) {
            // Links outside the allowed host are opened outside the WebView
            d_2.q(activity, url);
            return true;
        }
        return false;
    }
}
