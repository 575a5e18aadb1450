/*
 * Wraps a Volley error so callers see one checked exception type, with getCause giving the
 * original.
 */
package network;

import com.android.volley.VolleyError;

/**
 * A failed request, carrying Volley's error as its cause.
 */
public class RequestError extends Exception {

    public RequestError(VolleyError volleyError) {
        super(volleyError);
    }
}
