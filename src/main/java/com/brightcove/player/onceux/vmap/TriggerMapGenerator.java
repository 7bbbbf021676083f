package com.brightcove.player.onceux.vmap;

import android.util.SparseArray;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.UnicornImpression;
import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.CompanionAds;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.Impression;
import com.brightcove.iab.vast.InLine;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vast.VAST;
import com.brightcove.iab.vast.VideoClicks;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.AdSegment;
import com.brightcove.iab.vmap.AdSource;
import com.brightcove.iab.vmap.VASTAdData;
import com.brightcove.iab.vmap.VASTData;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.onceux.SegmentDescriptor;
import com.brightcove.player.onceux.Trigger;
import com.brightcove.player.onceux.TriggerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for generating the trigger map from an ad response
 * binding supplied from the ad server.
 *
 */
public class TriggerMapGenerator {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Keyed by stitched position; each key holds every trigger for that position, in the order it
     * was registered.
     */
    private SparseArray<List<Trigger>> triggerMap = new SparseArray<List<Trigger>>();

    /**
     * The constructor.
     *
     * @param vmap the VMAP object
     * @param segments a collection of the ad segments
     * @param stitchedPositionMap the stitched position map
     */
    public TriggerMapGenerator(VMAP vmap, SparseArray<SegmentDescriptor> segments,
            Map<AdBreak, Integer> stitchedPositionMap) {
        Extensions extensions = vmap.getExtensions();
        if (extensions != null && extensions.getContentImpressions() != null) {
            List<UnicornImpression> unicornImpressions = extensions.getContentImpressions().getImpressionList();
            for (UnicornImpression unicornImpression : unicornImpressions) {
                // Impression times are scaled by 1000 to match stitched positions, so a value of
                // 12 becomes 12000.
                int timeToTrigger = unicornImpression.getTimeAsInt() * 1000;
                createTrigger(unicornImpression, TriggerType.SEND_IMPRESSION, timeToTrigger);
            }
        }
        // SparseArray walks keys in ascending order, and each key is the segment's stitched start
        // position.
        for (int i=0; i<segments.size(); i++) {
            SegmentDescriptor segmentDescriptor = segments.valueAt(i);
            if (segmentDescriptor.getType() == SegmentDescriptor.Type.AD) {
                // An AD segment's binding must be an AdSegment, or this cast throws.
                AdSegment segment = (AdSegment)segmentDescriptor.getBinding();
                createTrigger(segment, TriggerType.START_AD_SEGMENT, segments.keyAt(i));
                List<AdBreak> adBreaks = segment.getAdWrappers();
                for (AdBreak adBreak : adBreaks) {
                    // Only LINEAR breaks produce triggers; any other break type adds nothing.
                    switch(adBreak.getTypeAsEnum()) {
                        case LINEAR:
                            processLinearAdBreak(adBreak, stitchedPositionMap);
                            break;
                        default:
                            String message = String.format(
                                    "Unsupported  breakType attribute value: %s.  Element ignored.",
                                    adBreak.getBreakType());
                            break;
                    }
                }
                // For a segment that starts at 30000 with a duration of 15000, this ends at 45000.
                createTrigger(segment, TriggerType.END_AD_SEGMENT,
                        segments.keyAt(i) + segmentDescriptor.getDuration());
            }
        }

        //Create end trigger Types
        int indexOfLastSegment = segments.size() - 1;
        // At least one segment is required, because the end of the last segment marks the end of
        // the whole video.
        int timeToTrigger = segments.keyAt(indexOfLastSegment) + segments.valueAt(
                indexOfLastSegment).getDuration();
        createTrigger(vmap, TriggerType.END_DYNAMIC_VIDEO, timeToTrigger);
    }

    /**
     * This returns the live map, not a copy.
     */
    public SparseArray<List<Trigger>> getTriggerMap() {
        return triggerMap;
    }

    /**
     *
     * @param binding the binding object for the trigger to be created.
     * @param type  the TriggerType to be created.
     * @param timeToTrigger  what time in stitched time to trigger the TriggerType.
     */
    private void createTrigger(XppBase binding, TriggerType type, int timeToTrigger) {
        Trigger trigger = new TriggerImpl(binding, type, timeToTrigger);
        registerTrigger(trigger);
    }

    /**
     * Processes the AdSource XML element.
     *
     * @param adBreak
     * @param wrapper
     */
    private void processAdSource(AdBreak adBreak, Wrapper wrapper) {
        AdSource adSource = adBreak.getAdSource();
        if (adSource != null) {
            VAST vast = null;
            // VASTData takes precedence; VASTAdData is read only when VASTData is absent.
            VASTData vastData = adSource.getVASTData();
            if (vastData != null) {
                vast = vastData.getVAST();
            } else {
                VASTAdData vastAdData = adSource.getVASTAdData();
                if (vastAdData != null) {
                    vast = vastAdData.getVAST();
                }
            }
            if (vast != null) {
                List<Ad> ads = vast.getAdList();
                for (Ad ad : ads) {
                    Ad.Type adType = ad.getType();
                    if (adType != null) {
                        switch (adType) {
                            case IN_LINE:
                                // processInLine advances the wrapper by each linear's duration, so
                                // END_AD lands where the ad ends and the next ad starts there.
                                createTrigger(ad, TriggerType.START_AD, wrapper.getStitchedPosition());
                                processInLine(ad, wrapper);
                                createTrigger(ad, TriggerType.END_AD, wrapper.getStitchedPosition());
                                break;
                            default:
                                //do nothing.
                        }
                    }
                }
            }
        }
    }

    /**
     * Processes the VAST Tracking XML element.  The trigger time is derived from the event type,
     * the linear duration and the stitched position at which the linear starts.  Events without
     * a known trigger time get no trigger.
     *
     * @param tracking
     * @param totalDuration
     * @param stitchedPosition
     */
    private void processBeacon(Tracking tracking, int totalDuration, int stitchedPosition) {
        // -1 means "no trigger". A position of 0 still passes the check below.
        int timeToTrigger = -1;
        switch (tracking.getEventAsEnum()) {
            case COMPLETE:
                // With stitchedPosition 10000 and duration 30000, the quartiles fall at 17500,
                // 25000, 32500 and 40000.
                timeToTrigger = stitchedPosition + totalDuration;
                break;
            case FIRST_QUARTILE:
                timeToTrigger = stitchedPosition + (totalDuration / 4);
                break;
            case MIDPOINT:
                timeToTrigger = stitchedPosition + (totalDuration / 2);
                break;
            case THIRD_QUARTILE:
                // Multiplying before dividing keeps precision: a duration of 10 gives 7 here,
                // while 3 * (10 / 4) would give 6.
                timeToTrigger = stitchedPosition + (3 * totalDuration / 4);
                break;
            case PROGRESS:
                // The offset is relative to the linear's start; a negative value means there is no
                // usable offset, and no beacon is made.
                int offset = tracking.getOffsetAsPosition();
                if (offset >= 0) {
                    timeToTrigger = stitchedPosition + offset;
                }
                break;
            case CREATIVE_VIEW:     // fall through for both CreativeView and Start.
            case START:
                timeToTrigger = stitchedPosition;
                break;
            default:
                //other types not yet supported. Ignore for now
                break;
        }
        if (timeToTrigger > -1) {
            createTrigger(tracking, TriggerType.SEND_TRACKING_BEACON, timeToTrigger);
        }
    }

    /**
     * Processes the Companion Ads xml element.
     *
     * @param companionAds
     * @param startStitchedPosition
     * @param endStitchedPosition
     */
    private void processCompanionAds(CompanionAds companionAds, int startStitchedPosition,
            int endStitchedPosition) {
        int duration = endStitchedPosition - startStitchedPosition;
        // A zero span, such as companions listed before any Linear, produces no companion
        // triggers.
        if (duration > 0) {
            List<Companion> companionList = companionAds.getCompanionList();
            for (Companion companion : companionList) {
                createTrigger(companion, TriggerType.START_COMPANION, startStitchedPosition);
                createTrigger(companion, TriggerType.END_COMPANION, endStitchedPosition);
            }
        }
    }

    /**
     * Processes the InLine XML element.
     *
     * @param ad
     * @param wrapper
     */
    private void processInLine(Ad ad, Wrapper wrapper) {
        switch (ad.getType()) {
            case IN_LINE:
                InLine inLine = ad.getInLine();
                // Impressions fire at the ad's starting position, before any linear moves the
                // wrapper forward.
                List<Impression> impressionList = inLine.getImpressionList();
                for (Impression impression : impressionList) {
                    processImpression(impression, wrapper);
                }
                // start and end of the span used for companion ads; a Linear creative
                // updates them to cover its own duration.
                int nonLinearStartStitchedPosition = wrapper.getStitchedPosition();
                int nonLinearEndStitchedPosition = nonLinearStartStitchedPosition;
                List<Creative> creatives = inLine.getCreatives();
                for (Creative creative : creatives) {
                    switch (creative.getType()) {
                        case LINEAR:
                            Linear linear = creative.getLinear();
                            // companion ads that follow span the duration of this linear.
                            nonLinearStartStitchedPosition = wrapper.getStitchedPosition();
                            int linearDuration = linear.getDurationAsPosition();
                            nonLinearEndStitchedPosition = nonLinearStartStitchedPosition +
                                    linearDuration;
                            createTrigger(linear, TriggerType.START_LINEAR,
                                    wrapper.getStitchedPosition());
                            // Beacons are computed from the linear's start, so this call must come
                            // before the position is advanced.
                            processLinear(linear, wrapper);
                            // Moving the shared cursor forward makes the next linear, or the next
                            // ad in this break, start where this one ends.
                            wrapper.setStitchedPosition(wrapper.getStitchedPosition() + linear.getDurationAsPosition());
                            createTrigger(linear, TriggerType.END_LINEAR,
                                    wrapper.getStitchedPosition());
                            break;
                        case COMPANION_ADS:
                            CompanionAds companionAds = creative.getCompanionAds();
                            processCompanionAds(companionAds, nonLinearStartStitchedPosition,
                                    nonLinearEndStitchedPosition);
                            break;
                        default:
                            // do nothing.
                    }
                }
                break;
            default:
                // do nothing.
        }
    }

    /**
     * Processes the Impression XML element.
     *
     * @param impression
     * @param wrapper
     */
    private void processImpression(Impression impression, Wrapper wrapper) {
        createTrigger(impression, TriggerType.SEND_IMPRESSION, wrapper.getStitchedPosition());
    }

    /**
     * Processes the Linear XML element.
     *
     * @param linear
     * @param wrapper
     */
    private void processLinear(Linear linear, Wrapper wrapper) {
        int duration = linear.getDurationAsPosition();
        // A linear with no positive duration still gets START/END_LINEAR triggers, but no beacons
        // or click trigger.
        if (duration > 0) {
            List<Tracking> trackingEvents = linear.getTrackingEvents();
            for (Tracking tracking : trackingEvents) {
                processBeacon(tracking, duration, wrapper.getStitchedPosition());
            }
            processVideoClicks(linear, wrapper);
        }
    }

    /**
     * Processes the Linear/VideoClicks XML element.
     *
     * @param linear
     * @param wrapper
     */
    private void processVideoClicks(Linear linear, Wrapper wrapper) {
        VideoClicks videoClicks = linear.getVideoClicks();
        // A click trigger is made only when there is a click-through URL or at least one
        // click-tracking entry.
        if (videoClicks != null && (videoClicks.getClickThrough() != null ||
                videoClicks.getClickTrackingList().size() > 0)) {
            createTrigger(videoClicks, TriggerType.CLICK_THROUGH_LINEAR,
                    wrapper.getStitchedPosition());
        }
    }

    /**
     * Processes AdBreak XML elements that have breakType attribute set to 'Linear'.
     *
     * @param adBreak the AdBreak binding object
     * @param stitchedPositionMap the stitched position map
     */
    private void processLinearAdBreak(AdBreak adBreak, Map<AdBreak, Integer> stitchedPositionMap) {
        Wrapper wrapper = new Wrapper();
        wrapper.setAdBreak(adBreak);
        // Auto-unboxing requires every linear AdBreak to have an entry in the map; a missing key
        // throws NullPointerException.
        int startStitchedPosition = stitchedPositionMap.get(adBreak);
        wrapper.setStitchedPosition(startStitchedPosition);
        createTrigger(adBreak, TriggerType.START_AD_BREAK, wrapper.getStitchedPosition());
        processAdSource(adBreak, wrapper);
        // The break ends at its declared duration, not at the sum of its linears' durations.
        createTrigger(adBreak, TriggerType.END_AD_BREAK,
                startStitchedPosition + adBreak.getDuration());
    }

    /**
     * Registers the trigger by adding it to the trigger map.
     *
     * @param trigger
     */
    private void registerTrigger(Trigger trigger) {
        int stitchedPosition = trigger.getStitchedPosition();
        // get() returns the default without storing it, so the put below is what adds a new list
        // to the map.
        List<Trigger> triggers = triggerMap.get(stitchedPosition, new ArrayList<Trigger>());
        triggers.add(trigger);
        triggerMap.put(stitchedPosition, triggers);
    }

    /**
     * A mutable cursor shared by the nested process calls for one ad break.
     */
    private class Wrapper {

        private int stitchedPosition;
        private AdBreak adBreak;

        public AdBreak getAdBreak() {
            return this.adBreak;
        }

        public void setAdBreak(AdBreak adBreak) {
            this.adBreak = adBreak;
        }

        public int getStitchedPosition() {
            return this.stitchedPosition;
        }

        public void setStitchedPosition(int stitchedPosition) {
            this.stitchedPosition = stitchedPosition;
        }
    }
}
