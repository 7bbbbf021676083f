package com.brightcove.ima;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Brightcove's IMA plugin (not served): at an ad cue point it asks the app for the ads requests
 * ("adsRequestForVideo", answered with "adsRequests") and hands each to the real IMA AdsLoader, over an
 * SDK-owned ad player in the video view; the AdsManager that IMA loads goes to the app with "adsManagerLoaded".
 * (IMA plays its ads in a WebView, which doesn't run under Robolectric.)
 */
public class GoogleIMAComponent {
    private final BrightcoveVideoView videoView;
    private final EventEmitter eventEmitter;
    private AdsLoader adsLoader;
    private final List<AdsRequest> requested = new ArrayList<>();

    public GoogleIMAComponent(BrightcoveVideoView videoView, EventEmitter eventEmitter) {
        this.videoView = videoView;
        this.eventEmitter = eventEmitter;
        eventEmitter.on("cuePoint", event -> {
            Object cuePoint = event.properties.get("cue_point");
            if (cuePoint instanceof CuePoint && "AD".equals(((CuePoint) cuePoint).getType())) requestAds(event);
        });
    }

    private void requestAds(Event cueEvent) {
        Map<String, Object> properties = new HashMap<>(cueEvent.properties);
        properties.put("video", videoView.getCurrentVideo());
        eventEmitter.request("adsRequestForVideo", properties, response -> {
            Object list = response.properties.get("adsRequests");
            if (!(list instanceof List)) return;
            for (Object request : (List<?>) list) {
                if (!(request instanceof AdsRequest)) continue;
                requested.add((AdsRequest) request);
                getAdsLoader().requestAds((AdsRequest) request);
            }
        });
    }

    public AdsLoader getAdsLoader() {
        if (adsLoader == null) {
            ImaSdkFactory factory = ImaSdkFactory.getInstance();
            adsLoader = factory.createAdsLoader(videoView.getContext(), factory.createImaSdkSettings(),
                ImaSdkFactory.createAdDisplayContainer(videoView, ImaSdkFactory.createSdkOwnedPlayer(videoView.getContext(), videoView)));
            // As the plugin does, the loaded ads manager goes to the app with "adsManagerLoaded".
            adsLoader.addAdsLoadedListener(loaded -> {
                Map<String, Object> properties = new HashMap<>();
                properties.put("adsManager", loaded.getAdsManager());
                eventEmitter.emit("adsManagerLoaded", properties);
            });
        }
        return adsLoader;
    }

    /** The ads requests handed to the AdsLoader, in order. */
    public List<AdsRequest> getRequestedAds() {
        return requested;
    }
}
