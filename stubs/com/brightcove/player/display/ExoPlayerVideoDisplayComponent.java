package com.brightcove.player.display;

import com.brightcove.player.view.BrightcoveVideoView;
import com.google.android.exoplayer2.metadata.Metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Brightcove player SDK's ExoPlayer display (not served): the stand-in video view's display,
 * its playhead, its DRM session manager, which keeps the properties set on it (e.g. "securityLevel"), and the
 * listener of the stream's timed metadata (the stand-in view decodes no stream, so only what is handed to
 * onMetadata, as ExoPlayer's metadata output would, reaches it).
 */
public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {
    private final BrightcoveVideoView videoView;
    private final DrmSessionManager drmSessionManager = new DrmSessionManager();

    public ExoPlayerVideoDisplayComponent(BrightcoveVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public long getPlayerCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** Hears the stream's timed metadata. */
    public interface MetadataListener {
        void onMetadata(Metadata metadata);
    }

    private MetadataListener metadataListener;

    public void setMetadataListener(MetadataListener listener) {
        metadataListener = listener;
    }

    /** A metadata entry of the stream, passed on to the listener. */
    public void onMetadata(Metadata metadata) {
        if (metadataListener != null) metadataListener.onMetadata(metadata);
    }

    public DrmSessionManager getExoPlayerDrmSessionManager() {
        return drmSessionManager;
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
