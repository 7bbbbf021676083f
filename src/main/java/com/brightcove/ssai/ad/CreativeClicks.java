package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreativeClicks {

    private final Ad.Type mAdType;
    private final Click mClickThrough;
    private final List<Click> mClickTrackingList;
    private final List<Click> mCustomClickList;

    /**
     * Constructor for creative clicks.
     */
    private CreativeClicks(@NonNull Ad.Type adType, @NonNull Click clickThrough, @NonNull List<Click> clickTrackingList, @NonNull List<Click> customClickList) {
        mAdType = adType;
        mClickThrough = clickThrough;
        // Both lists are copied, so later changes to the caller's lists do not alter these clicks.
        // The getters then expose only read-only views.
        mClickTrackingList = new ArrayList<>(clickTrackingList);
        mCustomClickList = new ArrayList<>(customClickList);
    }

    /**
     * Factory method to create CreativeClicks instance
     * for a Companion Creative
     * @param clickThrough Click clickthrough url
     * @param trackingList List<Click> clicktracking list
     * @return the CreativeClicks instance for a Companion
     */
    public static CreativeClicks createCompanionClicks(@NonNull Click clickThrough, @NonNull List<Click> trackingList) {
        // Companion clicks never carry custom clicks, so an empty list stands in for them.
        return new CreativeClicks(Ad.Type.COMPANION, clickThrough, trackingList, Collections.<Click>emptyList());
    }

    /**
     * Factory method to create CreativeClicks instance
     * for the main Ad Creative
     * @param clickThrough Click clickthrough url
     * @param trackingList List<Click> clicktracking list
     * @param customClickList List<Click> custom clickList
     * @return the CreativeClicks instance for the Creative
     */
    public static CreativeClicks createVideoClicks(@NonNull Click clickThrough, @NonNull  List<Click> trackingList, @NonNull List<Click> customClickList) {
        // Clicks built here are always tagged LINEAR, which marks them as belonging to the main
        // creative.
        return new CreativeClicks(Ad.Type.LINEAR, clickThrough, trackingList, customClickList);
    }

    /**
     * Returns the list of the click tracking pings to be fired whenever a click over the ad occurs.
     * @return the list of click tracking urls
     */
    @NonNull
    public List<Click> getClickTrackingList() {
        // A read-only view of the internal copy. Callers cannot add or remove tracking clicks.
        return Collections.unmodifiableList(mClickTrackingList);
    }

    /**
     * Returns the list of the custom clicks of the creative.
     * @return the list of custom clicks
     */
    @NonNull
    public List<Click> getCustomClickList() {
        return Collections.unmodifiableList(mCustomClickList);
    }

    /**
     * Returns the type of creative these clicks belong to companion or the main creative.
     *
     * @return the type of creative these clicks belong to companion or the main creative.
     */
    @NonNull
    public Ad.Type getAdType() {
        return mAdType;
    }

    /**
     * Returns the click-through of the creative.
     *
     * @return the click through resource
     */
    @NonNull
    public Click getClickThrough() {
        return mClickThrough;
    }

}
