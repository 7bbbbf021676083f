/*
 * Holds search results as embedded items read from the "results" key, together with the analytics
 * data of its base model.
 */
package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem;

/**
 * Represents a Search Result
 */

public final class SearchResult extends BaseAnalyticsModel {

    @SerializedName("results")
    private List<? extends EmbeddedItem> results;

    /**
     * The cast is unchecked and returns the same list.
     */
    public final List<EmbeddedItem> getResults() {
        return (List<EmbeddedItem>) this.results;
    }

}
