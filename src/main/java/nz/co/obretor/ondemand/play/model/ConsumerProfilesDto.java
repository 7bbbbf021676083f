package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.ConsumerProfile;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.CollectionsKt;
import nz.co.obretor.ondemand.common.model.BaseModel;

/**
 * DTO for a consumer's profiles
 */

public final class ConsumerProfilesDto implements BaseModel {
    /**
     * The list of profiles associated with this consumer.
     */
    @SerializedName("profiles")
    private List<ConsumerProfile> profiles;

    public ConsumerProfilesDto() {
        // Starts as an empty, read-only list, so getProfiles is not null when "profiles" is
        // absent. An explicit JSON null still replaces it.
        this.profiles = CollectionsKt.emptyList();
    }

    public final List<ConsumerProfile> getProfiles() {
        return this.profiles;
    }
}
