/*
 * Starts a viewer activity for a URL in a new task, so a context that is not an activity can
 * launch it; s first aims at one fixed app package and falls back to q.
 */
package u;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links outside the app.
 */
public final class d_2 {

    public static void q(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens an Instagram link in the Instagram app where it is installed, else as q does. */
    public static void s(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.instagram.android");
        // Null means no installed activity in that package handles the link.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            q(context, url);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
