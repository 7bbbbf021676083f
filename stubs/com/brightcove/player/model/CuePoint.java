package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Brightcove player SDK (not served here): a cue point (ms position and type) of a video. */
public class CuePoint {
    private final int position;
    private final String type;
    private final Map<String, Object> properties = new HashMap<>();

    public CuePoint(int position, String type, Map<String, Object> properties) {
        this.position = position;
        this.type = type;
        if (properties != null) this.properties.putAll(properties);
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    /** The kind of cue point: an ad break, or a marker for the app ("CODE", e.g. named CREDITS). */
    public enum CuePointType { AD, CODE }

    public CuePointType getCuePointType() {
        return "AD".equalsIgnoreCase(type) ? CuePointType.AD : CuePointType.CODE;
    }

    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value != null ? value.toString() : null;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
