/*
 * Firebase token-refresh callback that fetches the current instance ID token and passes it to
 * DeviceTokenRegistry for registration, unless AppGlobals reports a tablet.
 */
package nz.co.obretor.ondemand.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import nz.co.obretor.ondemand.common.AppGlobals;

public final class DeviceTokenService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

        // Tablets return early, so no token is fetched or registered on them.
        if (AppGlobals.INSTANCE.isTablet()) {
            return;
        }

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        DeviceTokenRegistry.get().register(refreshedToken);
    }
}
