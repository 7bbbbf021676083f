package com.brightcove.onceux;

import android.content.Context;
import android.os.Bundle;

import com.brightcove.onceux.event.OnceUxEventListener;
import com.brightcove.onceux.event.ProgressEventHandler;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.onceux.FormatType;
import com.brightcove.player.onceux.ProtocolType;
import com.brightcove.player.onceux.Timeline;
import com.brightcove.player.view.BaseVideoView;

/**
 * Holds play events back until ad metadata has been processed, then replays the last one held.
 */
public class AdMetadataStateManager extends AbstractOnceUxManager {
    private static final String TAG = "AdMetadataStateManager";

    private final boolean isHlsRecommended;

    private AdMetadataState state;

    private Event lastSavedPlayEvent;

    private Timeline timeline;

    private ProgressEventHandler progressEventHandler;

    private int pausedPosition;

    private static final String AD_METADATA_STATE_KEY = "adMetaDataStateKey";

    // Constructor for the ad meta data state manager.
    public AdMetadataStateManager(Context context, BaseVideoView videoView, ProtocolType protocol,
            FormatType format, boolean isHlsRecommended) {
        super(context, videoView, protocol, format);
        this.isHlsRecommended = isHlsRecommended;
        this.state = AdMetadataState.UNAVAILABLE;
    }

    // Perform video processing given a url.
    public void processVideo(String url) {
        if (url != null) {
            new ProcessAdDataTask(context, eventEmitter, protocol, format, isHlsRecommended)
                    .execute(url);
        }
    }

    @Override
    protected void registerEventHandlers() {
        addListener("adDataReady", new AdDataReadyEventHandler(eventEmitter));
        addListener("didPause", new DidPauseEventHandler());
        addListener("play", new PlayEventHandler());
    }

    @Override
    void restoreSavedInstanceState(Bundle savedInstanceState) {
        String message = "Restoring saved instance state: bundle = " + savedInstanceState;
        // A missing key gives null, so valueOf throws NullPointerException. An unknown name throws
        // IllegalArgumentException. Both fall back to UNAVAILABLE.
        String stateName = savedInstanceState.getString(AD_METADATA_STATE_KEY);
        try {
            state = Enum.valueOf(AdMetadataState.class, stateName);
        } catch (IllegalArgumentException iae) {
            String.format("Invalid name encountered for ad meta data state: %s.", stateName);
            state = AdMetadataState.UNAVAILABLE;
        } catch (NullPointerException npe) {
            String.format("No name key exists in the bundle for ad meta data state: %s.", stateName);
            state = AdMetadataState.UNAVAILABLE;
        }
        // An absent key reads as 0.
        pausedPosition = savedInstanceState.getInt("position");
    }

    @Override
    void saveInstanceState(Bundle outState) {
        // state is never null, since it is only ever assigned enum constants.
        outState.putString(AD_METADATA_STATE_KEY, state.name());
        String message = "Saved instance state: bundle = " + outState;
    }

    // Resets the ad meta data back to UNAVAILABLE and clears associated data.
    void reset() {
        state = AdMetadataState.UNAVAILABLE;

        lastSavedPlayEvent = null;
        timeline = null;
        pausedPosition = 0;

        if (progressEventHandler != null) {
            progressEventHandler.setToken(-1);
            progressEventHandler.setSegmentIndex(-1);
        }
    }

    private void processResume(Event playEvent) {
        String.format("About to resume: pausedPosition = " + pausedPosition +
                ", original playheadPosition = " + playEvent.properties.get("playheadPosition"));
        // Replaces the requested playhead with the paused one, so playback resumes where it
        // paused.
        playEvent.properties.put("playheadPosition", pausedPosition);
    }

    // Listens for play events and performs different actions based on the available ad meta data state.
    private class PlayEventHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            String url = (String) event.properties.get("adDataUrl");

            String message = "PlayEventHandler: state = " + String.valueOf(state);
            switch(state) {
                case UNAVAILABLE:
                    // Stops the default play handling while the ad data is fetched.
                    if (url != null) {
                        lastSavedPlayEvent = event;
                        event.preventDefault();
                        processVideo(url);
                        state = AdMetadataState.PROCESSING;
                    }
                    break;
                case PROCESSING:
                    // Only the latest play event is kept. It is replayed once the ad data is
                    // ready.
                    lastSavedPlayEvent = event;
                    event.preventDefault();
                    break;
                case PAUSED:
                    processResume(event);
                    state = AdMetadataState.PLAYING;
                    break;
                case PLAYING:
                    break;
                case AVAILABLE:
                    state = AdMetadataState.PLAYING;
                    break;
                case UNKNOWN:
                // UNKNOWN or any other state resets to UNAVAILABLE, so the next play starts
                // processing again.
                default:
                    String.format("Play event handling is in the unexpected state: %s.  Switching to unavailable.", state);
                    state = AdMetadataState.UNAVAILABLE;
                    lastSavedPlayEvent = null;

            }
        }
    }

    // Listens for did pause events and sets the state accordingly.
    private class DidPauseEventHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            int playheadPosition = event.getIntegerProperty("playheadPosition");
            pausedPosition = playheadPosition;
            String.format("PAUSE event triggered with playheadPosition/pausedPosition: %d/%d", playheadPosition, pausedPosition);
            state = AdMetadataState.PAUSED;
        }
    }

    // Listens for ad data ready events and sets the state accordingly.
    private class AdDataReadyEventHandler extends OnceUxEventListener {
        public AdDataReadyEventHandler(EventEmitter eventEmitter) {
            super(eventEmitter);
        }

        @Default
        @Override
        public void processEvent(Event event) {
            // Set before replaying, so the replayed play event is handled as AVAILABLE instead of
            // being saved again.
            state = AdMetadataState.AVAILABLE;
            if (lastSavedPlayEvent != null) {
                eventEmitter.emit(lastSavedPlayEvent.getType(), lastSavedPlayEvent.properties);
                lastSavedPlayEvent = null;
            }
            setupProgressEventHandler(event);
        }

        private void setupProgressEventHandler(Event event) {
            // Registers a new progress event handler, replacing any previous one.
            if (progressEventHandler != null) {
                // Removes the previous listener by its token, so progress handlers do not pile up
                // across ad data loads.
                eventEmitter.off("progress", progressEventHandler.getToken());
            }
            progressEventHandler = new ProgressEventHandler();
            progressEventHandler.setToken(eventEmitter.on("progress", progressEventHandler));

            Object object = event.properties.get("vmapTimeline");
            // Any value that is not a Timeline leaves timeline null.
            timeline = object instanceof Timeline ? (Timeline) object : null;
        }
    }

    // Ad metadata states.
    private enum AdMetadataState {
        AVAILABLE, // when an ad has loaded and play has not been invoked.
        PAUSED, // when an ad has loaded, play was invoked, and it has been paused after that.
        PLAYING, // when an ad has loaded, play was invoked, and it has been played.
        PROCESSING, // when the ad meta data is currently loading.
        UNAVAILABLE, // when an ad has not yet been processed.
        UNKNOWN // when something goes wrong and the ad metadata gets confused
    }
}
