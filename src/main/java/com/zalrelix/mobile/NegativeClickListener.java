/*
 * Negative-button listener for the SSL error dialog: a tap cancels the stored SslErrorHandler, so
 * the WebView does not proceed with that page.
 */
package com.zalrelix.mobile;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    public NegativeClickListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
