package appversion;

import nz.co.obretor.ondemand.common.model.AppVersionStatus;

/**
 * Holds one status, fixed at construction in a public final field.
 */
public final class AppVersionHolder {

    public final AppVersionStatus status;

    /**
     * Creates an App Version object.
     *
     * @param status The app version status to hold.
     */
    public AppVersionHolder(AppVersionStatus status) {
        this.status = status;
    }
}
