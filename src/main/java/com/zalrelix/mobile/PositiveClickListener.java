/*
 * Positive-button listener for the SSL error dialog: a tap calls cancel on the stored
 * SslErrorHandler, the same call as the negative button.
 */
package com.zalrelix.mobile;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    public PositiveClickListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
