/*
 * Connects server-side ad insertion to a video view. processVideo picks a source that carries an
 * ad data URL, resets the helper managers and passes the URL to the state manager. The "play"
 * handler then attaches that URL to the play event, or cancels play when no URL is set. When
 * "adDataReady" arrives with a timeline, it builds mid-roll markers and replaces the current video
 * with one built from the VMAP's content URI and captions, copying key systems over from the
 * original video. Ad segment start and end events turn captions off and back on and hide or show
 * the controls. Lifecycle events save seek and state data, and restore it once ad data is ready
 * again.
 */
package com.brightcove.onceux;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.ssai.TimedText;
import com.brightcove.iab.ssai.TimedTextURL;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.onceux.event.SendImpressionEventHandler;
import com.brightcove.onceux.event.SendTrackingBeaconEventHandler;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.onceux.FormatType;
import com.brightcove.player.onceux.ProtocolType;
import com.brightcove.player.onceux.SegmentDescriptor;
import com.brightcove.player.onceux.Timeline;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.player.view.BaseVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OnceUxComponent extends AbstractComponent {

    private final static String TAG = OnceUxComponent.class.getSimpleName();

    private BaseVideoView videoView;

    private ProgressManager progressManager;
    private String adDataUrl;
    private ProtocolType protocol;
    private FormatType format;
    private SeekManager seekManager;
    /**
     * The content-only length from the last timeline, or 0 before one arrives or when it is
     * missing. It replaces the duration the player reports and is part of the total used to leave
     * pre- and post-roll ads out of the markers.
     */
    private int contentLength;
    private Context context;
    /**
     * Holds the video passed to processVideo until "adDataReady" replaces it with the VMAP-built
     * video, or sets it to null when there is no content length.
     */
    private Video currentVideo;
    private OnceUxSourceSelectionController onceUxSourceSelectionController;
    /**
     * Records whether captions were on when the current ad segment began, so they can be turned
     * back on when it ends.
     */
    private boolean isClosedCaptionsOn = false;
    private List<Integer> markerList;
    private CompanionAdManager companionManager;
    /**
     * Only one container is remembered; a later call replaces the earlier one, and it takes effect
     * at the next processVideo.
     */
    private ViewGroup companionContainer;
    private AdMetadataStateManager stateManager;
    private AdInfoOverlayManager adInfoOverlayManager;

    public OnceUxComponent(Context context, BaseVideoView videoView, ProtocolType protocol,
            FormatType format) {
        // Shares the view's event emitter, so every listener and emitted event here goes through
        // the player's event bus.
        super(videoView.getEventEmitter());
        this.context = context;
        this.videoView = videoView;
        this.protocol = protocol;
        this.format = format;

        onceUxSourceSelectionController = new OnceUxSourceSelectionController(eventEmitter);

        // Announces this plugin to the player.
        Map<String, Object> plugin = new HashMap<>();
        plugin.put("pluginName", "onceux");
        eventEmitter.emit("registerPlugin", plugin);

        LifeCycleEventHandler lifeCycleHandler = new LifeCycleEventHandler();
        addListener("activityCreated", lifeCycleHandler);
        addListener("fragmentActivityCreated", lifeCycleHandler);
        addListener("activitySaveInstanceState", lifeCycleHandler);
        addListener("fragmentSaveInstanceState", lifeCycleHandler);
        addListener("configurationChanged", lifeCycleHandler);

        // Handlers are registered before the managers below are created. The progress manager must
        // exist before the seek manager, which receives it.
        registerEventHandlers();

        adInfoOverlayManager = new AdInfoOverlayManager(context, videoView);

        progressManager = new ProgressManager(eventEmitter);
        progressManager.setVideoPlaybackController(videoView.getPlaybackController());

        seekManager = new SeekManager(context, videoView, progressManager);

        stateManager = new AdMetadataStateManager(context, videoView, protocol, format, videoView
                .isHlsRecommended());
    }

    public OnceUxComponent(Context context, BaseVideoView videoView) {
        this(context, videoView, ProtocolType.VMAP, FormatType.XML);
    }

    /**
     * Throws NoSourceFoundException when the selection controller finds no DASH or HLS source
     * carrying a "vmap" property. The selected source's "vmap" value becomes the ad data URL.
     */
    public void processVideo(Video video) throws NoSourceFoundException {
        this.currentVideo = video;
        
        Source source = onceUxSourceSelectionController.selectSource(video);
        if (source != null) {
            String adDataUrl = (String)source.getProperties().get("vmap");
            processVideo(adDataUrl);    
        }
    }

    public void processVideo(String adDataUrl) {
        // Clears state from any earlier video first. This also empties the companion map, which is
        // why the stored container is registered again below.
        this.reset();
        
        String message = "processVideo: adDataUrl = " + adDataUrl;
        Log.i(TAG, message);
        
        if (companionContainer != null) {
            // The companion manager is created lazily the first time a container is present, then
            // reused for later videos.
            if (companionManager == null) {
                companionManager = new CompanionAdManager(context, videoView);
            }
            companionManager.addCompanionContainer(companionContainer);
        }
        this.adDataUrl = adDataUrl;
        // The URL is stored before the state manager starts processing, so a later "play" event
        // finds it.
        stateManager.processVideo(adDataUrl);
    }

    public void addCompanionContainer(ViewGroup companionContainer) {
        this.companionContainer = companionContainer;
    }

    /**
     * Forgets the registered containers in the companion manager but keeps the stored container,
     * which is added back at the next processVideo.
     */
    public void clearCompanionContainers() {
        if (companionManager != null) {
            companionManager.clearCompanionContainers();
        }
    }

    @Override
    public void removeListeners() {
        // Removes this component's own listeners, then those of each helper manager that was
        // created.
        super.removeListeners();
        
        if (adInfoOverlayManager != null) {
            adInfoOverlayManager.removeListeners();
        }
        if (progressManager != null) {
            progressManager.removeListeners();
        }
        if (seekManager != null) {
            seekManager.removeListeners();
        }
        if (companionManager != null) {
            companionManager.removeListeners();
        }
        if (stateManager != null) {
            stateManager.removeListeners();
        }
    }

    protected void registerEventHandlers() {
        addListener("sendImpression", new SendImpressionEventHandler(eventEmitter));
        addListener("sendTrackingBeacon",
                new SendTrackingBeaconEventHandler(eventEmitter));
        addListener("videoDurationChanged", new VideoDurationChangedEventHandler());
        addListener("play", new PlayEventHandler());
        addListener("adDataReady", new AdDataReadyEventHandler());
        addListener("startAdSegment", new AdSegmentStartEventHandler());
        addListener("endAdSegment", new AdSegmentEndEventHandler());
    }

    private void reset() {
        if (adInfoOverlayManager != null) {
            adInfoOverlayManager.reset();
        }
        if (progressManager != null) {
            progressManager.reset();
        }
        if (seekManager != null) {
            seekManager.reset();
        }
        if (stateManager != null) {
            stateManager.reset();
        }
        if (companionManager != null) {
            companionManager.clearCompanionContainers();
        }
    }

    private void setupVideo(Object vmapResponse) {
        // A non-VMAP payload is logged and ignored, leaving the current video unchanged.
        if (!(vmapResponse instanceof VMAP)) {
            String message = "The VMAP payload is a %s object.  A VMAP object was expected.";
            Log.e(TAG, String.format(message, vmapResponse.getClass().getSimpleName()));
            return;
        }
        
        VMAP vmap = (VMAP)vmapResponse;
        Extensions extensions = vmap.getExtensions();
        
        // Get the SSAI content URI
        BrightcoveSSAI ssai = extensions != null ? extensions.getBrightcoveSSAI() : null;
        // Null when the VMAP has no extensions or no SSAI entry.
        String manifest = ssai == null ? null : ssai.getContenturi();
        
        // Setup captions/subtitles
        Map<String, String> captionSources = new HashMap<>();
        List<TimedTextURL> timedTextURLList = extensions != null ? 
                extensions.getTimedTextURLList() : null;
        // A TimedTextURL list takes precedence; the TimedText list is used only when that list is
        // absent, not when it is empty. A repeated language code keeps the last URL.
        if (timedTextURLList != null) {
            for (TimedTextURL timedTextURL : timedTextURLList) {
                String src = timedTextURL.getUrl();
                String lang = timedTextURL.getLanguageCode();
                captionSources.put(lang, src);
            }
        } else {
            List<TimedText> timedTextList = extensions != null ? 
                    extensions.getTimedTextList() : null;
            if (timedTextList != null) {
                for (TimedText timedText : timedTextList) {
                    // Language codes are normalized to lower case.
                    String src = timedText.getUrl();
                    // Language codes are lower-cased only in this fallback branch; codes from the
                    // TimedTextURL list are used as given.
                    String lang = timedText.getLanguageCode().toLowerCase(Locale.US);
                    captionSources.put(lang, src);
                }
            }
        }
        
        // Create the video
        Video vmapVideo = Video.createVideo(manifest);
        
        // Add the captions/subtitles
        if (!captionSources.isEmpty()) {
            VideoUtil.addCaptions(vmapVideo, captionSources);
        }
        
        // Carry the key systems of the original video over to the new sources
        if (currentVideo != null) {
            // For each delivery type in the new video, the last source its set yields is the one
            // that receives key systems.
            for (DeliveryType type : vmapVideo.getSourceCollections().keySet()) {
                Source source = null;
                SourceCollection sourceCollection = vmapVideo.getSourceCollections().get(type);
                for (Source s : sourceCollection.getSources()) {
                    source = s;
                }
                sourceCollection = currentVideo.getSourceCollections().get(type);
                if (source != null && sourceCollection != null) {
                    // The first source of the same type in the earlier video that has a
                    // "key_systems" map supplies it. Types the earlier video lacks are skipped.
                    for (Source s : sourceCollection.getSources()) {
                        Map properties = (Map)s.getProperties().get("key_systems");
                        if (properties != null) {
                            source.getProperties().put("key_systems", properties);
                            break;
                        }
                    }
                }
            }
        }
        // The VMAP-built video becomes the current one before it is added to the view.
        currentVideo = vmapVideo;
        
        videoView.add(currentVideo);
    }

    private void setupMarkers(Timeline timeline) {
        // Builds a fresh list on each call, so markers from an earlier timeline are not kept.
        markerList = new ArrayList<>();
        SparseArray<SegmentDescriptor> segmentMap = timeline.getSegmentMap();
        // Ad segments keyed at 0 or at this total are left out. Example: pre-roll 30, mid-roll 15
        // and content 600 give 645. Ads keyed at 0 and at 645 are skipped, while an ad keyed at
        // 330 adds its content position.
        int totalLength = timeline.getPreRollLength() + timeline.getMidRollLength() + contentLength;
        for (int i = 0; i < segmentMap.size(); i++) {
            int key = segmentMap.keyAt(i);
            SegmentDescriptor descriptor = segmentMap.get(key);
            if (descriptor.getType() == SegmentDescriptor.Type.AD &&
                    key != 0 && key != totalLength) {
                markerList.add(descriptor.getContentPosition());
            }
        }
    }

    private void emitMarkerList() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("markerList", markerList);
        eventEmitter.emit("setMarkers", properties);
    }

    private void showBrightcoveControls(Event e) {
        // In TV mode the whole media controls are toggled; otherwise only the seek controls are,
        // with the event's properties passed along.
        BrightcoveMediaController bmc = videoView.getBrightcoveMediaController();
        if (bmc != null && bmc.isTvMode) {
            eventEmitter.emit("showMediaControls");
        } else {
            eventEmitter.emit("showSeekControls", e.properties);
        }
    }

    private void hideBrightcoveControls(Event e) {
        BrightcoveMediaController bmc = videoView.getBrightcoveMediaController();
        if (bmc != null && bmc.isTvMode) {
            eventEmitter.emit("hideMediaControls");
        } else {
            eventEmitter.emit("hideSeekControls", e.properties);
        }
    }

    private class VideoDurationChangedEventHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            String message = "Changing the VIDEO_DURATION to the OnceUx " +
                    "content duration: " + contentLength;
            Log.i(TAG, message);
            // Replace the reported duration with the OnceUx content length.
            event.properties.put("duration", contentLength);
        }
    }

    private class PlayEventHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            // Without an ad data URL, the default play action is prevented and propagation
            // stopped, so nothing else handles this play, and "noAdDataUrl" is emitted instead.
            if (adDataUrl == null) {
                String message = "Cancelling the play: No ad data url exists.";
                Log.i(TAG, message);
                event.preventDefault();
                event.stopPropagation();
                eventEmitter.emit("noAdDataUrl");
            } else {
                String message = "Adding the ad data url for processing: " + adDataUrl;
                Log.i(TAG, message);
                event.properties.put("adDataUrl", adDataUrl);
            }
        }
    }

    private class AdSegmentStartEventHandler implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            // Captions are checked and switched off at the start of each ad break.
            isClosedCaptionsOn = VideoUtil.isClosedCaptionsEnabled(videoView);
            if (isClosedCaptionsOn) {
                VideoUtil.toggleClosedCaptions(videoView);
            }
            eventEmitter.emit("adBreakStarted");
            hideBrightcoveControls(event);
        }
    }

    private class AdSegmentEndEventHandler implements EventListener {        
        @Override
        @Default
        public void processEvent(Event event) {
            // Captions are turned back on only if they were on when the ad break began.
            if (isClosedCaptionsOn) {
                eventEmitter.emit("toggleClosedCaptions",
                        Collections.singletonMap("boolean", (Object)true));
            }
            eventEmitter.emit("adBreakCompleted");
            showBrightcoveControls(event);
        }
    }

    private class AdDataReadyEventHandler implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            String message = "Processing the AD_DATA_READY event";
            Log.i(TAG, message);
            
            Object timeline = event.properties.get("vmapTimeline");
            // A missing timeline, or one of another type, gives a content length of 0. That skips
            // marker and video setup and clears the current video.
            contentLength = timeline instanceof Timeline ?
                    ((Timeline)timeline).getContentLength() : 0;
            if (contentLength > 0) {
                setupMarkers((Timeline)timeline);
                Object vmapResponse = event.properties.get("vmapResponse");
                setupVideo(vmapResponse);
            } else {
                currentVideo = null;
            }
            // When the control bar does not exist yet, the markers are sent once after it is
            // created; otherwise they are sent at once.
            if (videoView.getBrightcoveMediaController() == null) {
                addOnceListener("controlBarCreated", new EventListener() {
                    @Override
                    public void processEvent(Event event) {
                        emitMarkerList();
                    }
                });
            } else {
                emitMarkerList();
            }
        }
    }

    private class LifeCycleEventHandler implements EventListener {
        @Override
        public void processEvent(Event e) {
            String message = "processing the life-cycle event: " + e.getType();
            Log.d(TAG, message);
            switch (e.getType()) {
                case "activityCreated":
                case "fragmentActivityCreated":
                    onActivityFragmentCreated(e);
                    break;
                case "activitySaveInstanceState":
                case "fragmentSaveInstanceState":
                    onSaveInstanceState(e);
                    break;
                case "configurationChanged":
                    onConfigurationChanged(e);
            }
        }

        private void onActivityFragmentCreated(Event e) {
            // Restoring happens only when no ad data URL is set yet and a saved bundle exists. It
            // waits for the next "adDataReady", runs once, and restores the seek manager before
            // the state manager.
            if (adDataUrl == null) {
                final Bundle bundle = (Bundle) e.properties.get("instanceState");
                if (bundle != null) {
                    eventEmitter.once("adDataReady", new EventListener() {
                        @Override
                        public void processEvent(Event e) {
                            seekManager.restoreSavedInstanceState(bundle);
                            stateManager.restoreSavedInstanceState(bundle);
                        }
                    });
                }
            }
        }

        private void onConfigurationChanged(Event e) {
            // Hides the controls again after a configuration change that happens inside an ad
            // segment.
            if (progressManager != null && progressManager.isInsideAdSegment()) {
                hideBrightcoveControls(e);
            }
        }

        private void onSaveInstanceState(Event e) {
            final Bundle bundle = (Bundle)e.properties.get("instanceState");
            // Without a bundle in the event nothing is saved; otherwise the seek and state
            // managers each write their state into it.
            if (bundle != null) {
                if (seekManager != null) {
                    seekManager.saveInstanceState(bundle);
                }
                if (stateManager != null) {
                    stateManager.saveInstanceState(bundle);
                }
            }
        }
    }
}
