/*
 * Parses a JSON text response and copies six feature settings from each object of its appFeatures
 * array into the splash screen. It then has the screen handle its launch intent.
 */
package app.splash;

import com.zalrelix.mobile.SplashScreen;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.Request;

public final class AppFeaturesParser implements Request.ResultListener {

    public final SplashScreen splashScreen;

    public AppFeaturesParser(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override // network.Request.ResultListener
    public final void onResult(Object obj) {
        String str = (String) obj;
        SplashScreen splashScreen = this.splashScreen;
        Objects.requireNonNull(splashScreen);
        try {
            JSONArray jSONArray = new JSONObject(str).getJSONArray("appFeatures");
            // Every element overwrites the same fields, so the last one wins; an empty array
            // leaves the fields unchanged but still reaches handleIntent.
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                splashScreen.hostUrl = jSONObject.getString("URL_HOST");
                splashScreen.siteUrl = jSONObject.getString("URL_SITE");
                splashScreen.toolbarActive = jSONObject.getString("TOOLBAR");
                splashScreen.toolbarColor = jSONObject.getString("TOOLBAR_COLOR");
                splashScreen.navbarColor = jSONObject.getString("NAV_BAR_COLOR");
                splashScreen.navbarLogoUrl = jSONObject.getString("NAV_LOGO");
            }
            splashScreen.handleIntent(splashScreen.getIntent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
