/*
 * On a request error, shows a short toast with a fixed message through the application context and
 * writes the error's text to the debug log; a null error is logged as "null".
 */
package app.splash;

import android.util.Log;
import android.widget.Toast;

import com.zalrelix.mobile.SplashScreen;

import network.Request;
import network.RequestError;

public final class SplashErrorListener implements Request.ErrorListener {

    public final SplashScreen splashScreen;

    public SplashErrorListener(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override // network.Request.ErrorListener
    public final void onError(RequestError requestError) {
        Toast.makeText(this.splashScreen.getApplicationContext(), "Bir hata oluştu!", 0).show();
        Log.d("Error : ", String.valueOf(requestError));
    }
}
