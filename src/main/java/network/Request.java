/*
 * Issues a GET through Volley that passes the response body, as a string typed as Object, to
 * ResultListener, and wraps any Volley error in a RequestError for ErrorListener.
 */
package network;

import com.android.volley.toolbox.StringRequest;

/**
 * The app's GET request: a Volley StringRequest whose listeners hand on to these.
 */
public class Request extends StringRequest {

    public interface ResultListener {
        void onResult(Object result);
    }

    public interface ErrorListener {
        void onError(RequestError requestError);
    }

    public Request(String url, ResultListener resultListener, ErrorListener errorListener) {
        super(Method.GET, url, resultListener::onResult,
                volleyError -> errorListener.onError(new RequestError(volleyError)));
    }
}
