package com.brightcove.onceux;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.InLine;
import com.brightcove.iab.vmap.AdSegment;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.onceux.AdResponse;
import com.brightcove.player.onceux.FormatType;
import com.brightcove.player.onceux.OnceUxLibrary;
import com.brightcove.player.onceux.ProtocolType;
import com.brightcove.player.onceux.Timeline;
import com.brightcove.player.onceux.Trigger;
import com.brightcove.player.onceux.TriggerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Background task for loading ad data.
 */
public class ProcessAdDataTask extends AsyncTask<String, Void, AdResponse> {

    private static final String TAG = "ProcessAdDataTask";

    /**
     * Marker passed to setupAdSegment. Any other string is handled as the end of a segment.
     */
    private static final String START = "START";

    private Resources resources;

    private ProtocolType protocol;

    private FormatType format;

    /**
     * Set by START_AD and cleared by END_AD. Linear triggers processed in between copy these
     * values, so the result depends on the order in which triggers are processed.
     */
    private String adTitle;

    private String adId;

    private EventEmitter eventEmitter;

    private boolean isHlsRecommended;

    /**
     * Constructor.
     *
     * @param context        Android context.
     * @param eventEmitter   Event emitter.
     * @param protocolType   Media file protocol.
     * @param formatType     Media file source type.
     * @param isHlsRecommended Whether HLS media should be requested instead of MP4.
     */
    public ProcessAdDataTask(Context context, EventEmitter eventEmitter, ProtocolType protocolType,
                             FormatType formatType, boolean isHlsRecommended) {
        // Only the Resources are kept, and they are used for the messages built in
        // processResponse.
        resources = context.getResources();
        this.eventEmitter = eventEmitter;
        this.protocol = protocolType;
        this.format = formatType;
        this.isHlsRecommended = isHlsRecommended;
    }

    // This is the beginning of our ad time line processing and is run on a non UI thread.
    @Override
    protected AdResponse doInBackground(String... strings) {
        String url = null;
        AdResponse adResponse;
        // Anything other than exactly one argument leaves url null, which falls back to the
        // library's default response.
        if (strings.length == 1) {
            url = strings[0];
        }
        // The custom properties choose the accepted media type before any request is made.
        OnceUxLibrary library = new OnceUxLibrary(getCustomProperties());
        if (url == null || url.isEmpty()) {
            // no URL given: use the library's default ad response
            adResponse = library.getAdResponse();
        } else {
            // will get the ad resource at the URL location for the protocol and format listed
            adResponse = library.getAdResponse(protocol, format, url);
        }
        return adResponse;
    }

    // We get here after the background work has finished and is run on the UI thread.
    @Override
    protected void onPostExecute(AdResponse adResponse) {
        processResponse(adResponse);
    }

    /**
     * Emit error
     *
     * @param message Error message emitted with 'error' event.
     */
    private void emitError(String message) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("message", message);
        eventEmitter.emit("error", properties);
    }

    /**
     * Get progress map.
     *
     * @param timeline Timeline whose triggers are converted.
     * @return Events keyed by trigger position.
     */
    private SparseArray<List<com.brightcove.player.event.Event>> getProgressMap(Timeline timeline) {
        // Every trigger key gets its own list. Each trigger adds at least one event, so no list
        // stays empty.
        SparseArray<List<com.brightcove.player.event.Event>> adEventMap = new SparseArray<>();
        SparseArray<List<Trigger>> triggerMap = timeline.getTriggerMap();
        // SparseArray returns keys in ascending order, so triggers are processed in key order. The
        // adId and adTitle from a START_AD reach only linear triggers at the same or later keys.
        for (int offsetTimeTriggerList = 0; offsetTimeTriggerList < triggerMap.size(); offsetTimeTriggerList++) {
            List<com.brightcove.player.event.Event> eventList = new ArrayList<>();
            adEventMap.put(triggerMap.keyAt(offsetTimeTriggerList), eventList);
            for (Trigger trigger : triggerMap.valueAt(offsetTimeTriggerList)) {
                processTrigger(trigger, eventList, timeline.getContentLength());
            }
        }
        return adEventMap;
    }

    /**
     * Process AdResponse.
     * <p/>
     * Process the response returned from calling the Once-ux library.
     * This will either be an error state or success. The success case
     * is much more complex than the error case.
     *
     * @param adResponse Response from OnceUxLibrary.
     */
    private void processResponse(AdResponse adResponse) {
        Map<String, Object> properties = new HashMap<>();
        Timeline timeline;
        String message = resources.getString(R.string.ad_response_message_text);
        // Both branches end by emitting adDataReady. On error, the 'error' event is emitted first,
        // and the properties carry vmapErrors instead of timeline data.
        if (!adResponse.hasError()) {
            message += resources.getString(R.string.ad_response_no_errors_text);
            timeline = adResponse.getTimeline();
            // NOTE: add the vmapResponse data to the event properties
            properties.put("vmapResponse", adResponse.getBinding());
            properties.put("vmapEventMap", getProgressMap(timeline));
            properties.put("vmapTimeline", timeline);
        } else {
            String errorUrl = adResponse.getErrorUrl();
            String errorText = resources.getString(R.string.ad_response_errors_text);
            errorText += errorUrl;
            message += errorText;
            // errorText is reset here. The URL appended above goes only into message, and the
            // emitted text is the error message plus either the exception message or a fallback
            // text.
            errorText = adResponse.getErrorMessage();
            Throwable e = adResponse.getErrorException();
            if (e != null) {
                errorText += ": " + e.getMessage();
            } else {
                errorText += ": " + resources.getString(R.string.ad_response_no_exception_text);
            }
            // Emit the error.
            emitError(errorText);
            // Add the error to the event properties.
            properties.put("vmapErrors", errorText);
        }
        eventEmitter.emit("adDataReady", properties);
    }

    /**
     * Convert a Trigger into a Brightcove Event with properties.
     *
     * @param trigger          Trigger to convert.
     * @param eventList        List the created events are added to.
     * @param timelineDuration Content length of the timeline.
     */
    private void processTrigger(Trigger trigger, List<com.brightcove.player.event.Event> eventList, int timelineDuration) {
        TriggerType triggerType = trigger.getType();
        // The event is added to the list before setup, so the setup methods fill in the same
        // object that is already in the list.
        com.brightcove.player.event.Event event = new com.brightcove.player.event.Event(triggerType.getCamelCaseName());
        //The value of this property is used to determine if the play head has collided with this event trigger
        event.properties.put("executed", 0);
        eventList.add(event);
        switch (triggerType) {
            case END_AD_SEGMENT:
                setupEndAdSegment(trigger, event, timelineDuration);
                break;
            case END_COMPANION:
                setupCompanion(trigger, event);
                break;
            case END_DYNAMIC_VIDEO:
                setupEndDynamicVideo(trigger, event);
                break;
            case CLICK_THROUGH_LINEAR:
                setupClickThroughLinear(trigger, event);
                break;
            case SEND_IMPRESSION:
                setupSendImpression(trigger, event);
                break;
            case SEND_TRACKING_BEACON:
                setupSendTrackingBeacon(trigger, event);
                break;
            case START_AD_SEGMENT:
                setupStartAdSegment(trigger, event);
                break;
            case START_COMPANION:
                setupCompanion(trigger, event);
                break;
            case START_LINEAR:
                setupLinear(trigger, event);
                //Added for a global 'onAdStarted' event
                event = new com.brightcove.player.event.Event("adStarted");
                // Copies the properties of the event just set up, including executed = 0, into a
                // separate adStarted event. putAll copies references, so bound objects are shared
                // between the two events.
                event.properties.putAll(eventList.get(eventList.size() - 1).properties);
                eventList.add(event);
                break;
            case END_LINEAR:
                setupLinear(trigger, event);
                //Added for a global 'onAdCompleted' event
                event = new com.brightcove.player.event.Event("adCompleted");
                // Same as for START_LINEAR, producing an adCompleted event that shares the
                // END_LINEAR event's properties.
                event.properties.putAll(eventList.get(eventList.size() - 1).properties);
                eventList.add(event);
                break;
            case START_AD:
                setupStartAd(trigger, event);
                break;
            case END_AD:
                // END_AD only clears the stored ad id and title. Its event carries nothing but
                // executed.
                setupEndAd(trigger);
                break;
            default:
                break;
        }
    }

    /**
     * START_AD TriggerType
     *
     * @param trigger Trigger with the ad binding.
     * @param event   Event receiving the ad properties.
     */
    private void setupStartAd(Trigger trigger, com.brightcove.player.event.Event event) {
        // get the binding data related to the playhead time when this event is fired.
        XppBase xppBase = trigger.getBinding();
        // adId and adTitle keep their previous values when the binding is not an Ad. adTitle also
        // keeps its value when the Ad has no InLine.
        if (xppBase instanceof Ad) {
            Ad ad = (Ad) xppBase;
            adId = ad.getId();
            InLine inLine = ad.getInLine();
            if (null != inLine) {
                adTitle = inLine.getAdTitle();
            }
        }
        event.properties.put("vastAd", xppBase);
    }

    private void setupEndAd(Trigger trigger) {
        adId = null;
        adTitle = null;
    }

    /**
     * Setup AdSegment properties for an Event.
     *
     * @param eventType      START or END.
     * @param trigger        Trigger which has binding that should be AdSegment type.
     * @param event          Event with AdSegment properties.
     * @param timelineLength Entire timeline length.
     */
    private void setupAdSegment(String eventType, Trigger trigger, com.brightcove.player.event.Event event,
                                int timelineLength) {
        XppBase xPonder = trigger.getBinding();
        // Without an AdSegment binding, the event gets none of the segment properties below.
        if (xPonder instanceof AdSegment) {
            AdSegment adSegment = (AdSegment) xPonder;
            // START hides the seek controls, sets the playhead to 0 and uses the segment's
            // duration. END shows the controls, sets the playhead to the segment's content
            // position and uses the timeline length.
            int seekControlVisibility = eventType.equals(START) ? View.INVISIBLE : View.VISIBLE;
            int playheadPosition = eventType.equals(START) ? 0 : adSegment.getContentPosition();
            int duration = eventType.equals(START) ? adSegment.getDuration() : timelineLength;

            event.properties.put("vmapAdSegment", adSegment);
            event.properties.put("seekControlsVisibility", getSeekControlsVisibilityMap(seekControlVisibility));
            event.properties.put("playheadPosition", playheadPosition);
            event.properties.put("duration", duration);
            event.properties.put("stitchedPosition", trigger.getStitchedPosition());
        } else {
            String error = String.format("Broken <AdSegment> data binding found for binding: %s.", xPonder);
            emitError(error);
        }
    }

    private void setupEndAdSegment(Trigger trigger, com.brightcove.player.event.Event event, int timelineLength) {
        // get the binding data related to the playhead time when this event is fired.
        setupAdSegment("END", trigger, event, timelineLength);
    }

    private void setupEndDynamicVideo(Trigger trigger, com.brightcove.player.event.Event event) {
        // Both the playhead and the duration are set to the stitched position.
        event.properties.put("playheadPosition", trigger.getStitchedPosition());
        event.properties.put("duration", trigger.getStitchedPosition());
    }

    private void setupClickThroughLinear(Trigger trigger, com.brightcove.player.event.Event event) {
        // get the binding data related to the trigger event
        event.properties.put("vastVideoClicks", trigger.getBinding());
    }

    private void setupCompanion(Trigger trigger, com.brightcove.player.event.Event event) {
        // get the binding data related to the trigger event
        event.properties.put("vastCompanion", trigger.getBinding());
    }

    private void setupLinear(Trigger trigger, com.brightcove.player.event.Event event) {
        // get the binding data related to the trigger event
        event.properties.put("vastLinear", trigger.getBinding());
        // These come from the last START_AD processed. They are null before any START_AD and after
        // an END_AD.
        event.properties.put("adId", adId);
        event.properties.put("adTitle", adTitle);
        event.properties.put("stitchedPosition", trigger.getStitchedPosition());
    }

    private void setupSendImpression(Trigger trigger, com.brightcove.player.event.Event event) {
        event.properties.put("impression", trigger.getBinding());
    }

    private void setupSendTrackingBeacon(Trigger trigger, com.brightcove.player.event.Event event) {
        event.properties.put("vastTracking", trigger.getBinding());
    }

    private void setupStartAdSegment(Trigger trigger, com.brightcove.player.event.Event event) {
        // The START branch never reads timelineLength, so -1 has no effect.
        setupAdSegment(START, trigger, event, -1);
    }

    /**
     * Get id of companion add.
     *
     * @param event Event with vastCompanion property set.
     * @return id of companion.
     */
    private String getCompanionId(com.brightcove.player.event.Event event) {
        Object propertyObject = event.properties.get("vastCompanion");
        if (null != propertyObject) {
            if (propertyObject instanceof Companion) {
                String id = ((Companion) propertyObject).getId();
                if (id != null) {
                    return id;
                }
            }
        }
        return "<unknown>";
    }

    /**
     * Add properties that should be sent to once-ux library.
     *
     * @return The custom properties.
     */
    private Properties getCustomProperties() {
        Properties properties = new Properties();
        // Media type the library is told to accept: the HLS playlist type when HLS is recommended,
        // MP4 otherwise.
        if (!isHlsRecommended) {
            properties.put("BCOV-Once-Accept", "video/mp4");
        } else {
            properties.put("BCOV-Once-Accept", "application/vnd.apple.mpegurl");
        }
        return properties;
    }

    /**
     * Create a map of seek controls and their visibility.
     *
     * @param value Visibility applied to the seek controls.
     * @return The map of seek controls.
     */
    private Map<String, Integer> getSeekControlsVisibilityMap(Integer value) {
        Map<String, Integer> seekControls = new HashMap<>();
        String[] controls = new String[] {
                "mediacontroller_progress",
                "ffwd",
                "rew"
        };
        for (String control : controls) {
            seekControls.put(control, value);
        }
        // Pause stays visible and next/prev stay hidden, whatever value is passed.
        seekControls.put("pause", View.VISIBLE);
        seekControls.put("next", View.INVISIBLE);
        seekControls.put("prev", View.INVISIBLE);
        return seekControls;
    }
}
