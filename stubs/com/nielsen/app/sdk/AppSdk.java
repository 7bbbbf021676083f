package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Nielsen's App SDK (not served here): a measurement session that keeps what it is told (the
 * metadata loaded, the playhead, whether it is stopped or ended) and sends nothing.
 */
public class AppSdk {
    private final JSONObject config;
    private final List<JSONObject> metadata = new ArrayList<>();
    private long playheadPosition = -1;
    private boolean stopped;
    private boolean ended;

    public AppSdk(Context context, JSONObject config) {
        this.config = config;
    }

    public JSONObject getConfig() {
        return config;
    }

    /** Content or ad metadata; a session that was stopped or ended measures again. */
    public void loadMetadata(JSONObject metadata) {
        if (metadata != null) this.metadata.add(metadata);
        stopped = false;
        ended = false;
    }

    public void setPlayheadPosition(long seconds) {
        playheadPosition = seconds;
    }

    public void stop() {
        stopped = true;
    }

    public void end() {
        ended = true;
    }

    public List<JSONObject> getMetadata() {
        return metadata;
    }

    public long getPlayheadPosition() {
        return playheadPosition;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isEnded() {
        return ended;
    }
}
