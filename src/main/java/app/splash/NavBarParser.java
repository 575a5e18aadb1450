/*
 * Parses a JSON text response and fills the splash screen's three parallel menu arrays (titles,
 * addresses and icon URLs) from the objects of its navBar array, one index per menu entry.
 */
package app.splash;

import com.zalrelix.mobile.SplashScreen;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.Request;

public final class NavBarParser implements Request.ResultListener {

    public final SplashScreen splashScreen;

    public NavBarParser(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override // network.Request.ResultListener
    public final void onResult(Object obj) {
        String str = (String) obj;
        SplashScreen splashScreen = this.splashScreen;
        Objects.requireNonNull(splashScreen);
        try {
            JSONArray jSONArray = new JSONObject(str).getJSONArray("navBar");
            // Arrays.copyOf resizes each array to the entry count, either truncating it or padding
            // it with null; the existing arrays must not be null.
            splashScreen.menuTitles = Arrays.copyOf(splashScreen.menuTitles, jSONArray.length());
            splashScreen.menuAddresses = Arrays.copyOf(splashScreen.menuAddresses, jSONArray.length());
            splashScreen.iconUrls = Arrays.copyOf(splashScreen.iconUrls, jSONArray.length());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                splashScreen.menuAddresses[i] = jSONObject.getString("adres");
                splashScreen.menuTitles[i] = jSONObject.getString("baslik");
                splashScreen.iconUrls[i] = jSONObject.getString("ikon");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
