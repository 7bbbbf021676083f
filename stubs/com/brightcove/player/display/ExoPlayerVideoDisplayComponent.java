package com.brightcove.player.display;

import com.brightcove.player.view.BrightcoveVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Brightcove player SDK's ExoPlayer display (not served): the stand-in video view's display,
 * its playhead and its DRM session manager, which keeps the properties set on it (e.g. "securityLevel").
 */
public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {
    private final BrightcoveVideoView videoView;
    private final DrmSessionManager drmSessionManager = new DrmSessionManager();
    private MetadataListener metadataListener;

    public ExoPlayerVideoDisplayComponent(BrightcoveVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public long getPlayerCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** Takes the listener of the stream's timed metadata (the stand-in's streams carry none). */
    public void setMetadataListener(MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    public MetadataListener getMetadataListener() {
        return metadataListener;
    }

    public DrmSessionManager getExoPlayerDrmSessionManager() {
        return drmSessionManager;
    }

    public interface MetadataListener {
        void onMetadata(Object metadata, String type);
    }

    public static class DrmSessionManager {
        private final Map<String, String> properties = new HashMap<>();

        public void setPropertyString(String name, String value) {
            properties.put(name, value);
        }

        public String getPropertyString(String name) {
            return properties.get(name);
        }
    }
}
