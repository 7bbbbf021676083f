package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.play.model.embedded.EmbeddedEntity;

/**
 * Represents a Search Result
 */

public final class SearchResult extends BaseAnalyticsModel {

    @SerializedName("results")
    private List<? extends EmbeddedEntity> results;

    public final List<EmbeddedEntity> getResults() {
        // An unchecked cast that returns the list without copying. Treat it as read-only.
        return (List<EmbeddedEntity>) this.results;
    }

}
