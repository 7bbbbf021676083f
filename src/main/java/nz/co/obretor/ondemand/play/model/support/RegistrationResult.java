/*
 * Extends BaseAnalyticsModel with one status string, read by Gson from the status field and null
 * when that field is absent.
 */
package nz.co.obretor.ondemand.play.model.support;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

public final class RegistrationResult extends BaseAnalyticsModel {
    @SerializedName("status")
    private String status;

    public RegistrationResult() {
    }

    public String getStatus() {
        return status;
    }
}
