package nz.co.obretor.ondemand.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import nz.co.obretor.ondemand.common.DeviceInfo;

public final class DeviceTokenService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

        // On tablets the refreshed token is never passed to DeviceTokenRegistry.
        if (DeviceInfo.INSTANCE.isTablet()) {
            return;
        }

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        DeviceTokenRegistry.get().register(refreshedToken);
    }
}
