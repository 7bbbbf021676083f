/*
 * Declares the app-wide context that callers use for version, configuration, user context,
 * connectivity, advertising info, session and token state, refreshing, event tracking, clearing
 * the session and saving tokens.
 */
package nz.co.obretor.ondemand.common;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;

import nz.co.obretor.ondemand.OnDemandApp;

import app.util3.AppPreference;

public interface AppContext {
    String getVersionName();

    AppPreference getConfig();

    UserContext getUserContext();

    boolean isOnline();

    AdvertisingIdClient.Info getAdvertisingInfo();

    void refresh();

    String getToken();

    boolean isLoggedIn();

    String getUserAgent();

    String getSessionId();

    Date getLastUpdated();

    String getPlatform();

    void trackEvent(String category, String action, long timeMillis);

    OnDemandApp getApplication();

    void clearSession();

    void saveAuthTokens(String aat, String aft, long aatExpiresInSeconds);
}
