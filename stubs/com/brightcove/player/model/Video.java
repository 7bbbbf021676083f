/*
 * Keeps a video's properties, sources and cue points in its own collections, and a null argument
 * leaves the matching one empty; a missing or non-numeric "duration" reads as 0, and sources
 * without "deliveryType" are grouped under "UNKNOWN".
 */
package com.brightcove.player.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Brightcove player SDK (not served here): a video, its properties, sources and cue points. */
public class Video {
    private final Map<String, Object> properties = new HashMap<>();
    private final List<Source> sources = new ArrayList<>();
    private final List<CuePoint> cuePoints = new ArrayList<>();

    public Video(Map<String, Object> properties, List<Source> sources, List<CuePoint> cuePoints) {
        if (properties != null) this.properties.putAll(properties);
        if (sources != null) this.sources.addAll(sources);
        if (cuePoints != null) this.cuePoints.addAll(cuePoints);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getId() {
        return getStringProperty("id");
    }

    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value != null ? value.toString() : null;
    }

    public long getDurationLong() {
        Object value = properties.get("duration");
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public int getDuration() {
        return (int) getDurationLong();
    }

    public List<Source> getSources() {
        return sources;
    }

    /** The sources by delivery type (the source's "deliveryType" property), in the video's order. */
    public Map<String, SourceCollection> getSourceCollections() {
        Map<String, SourceCollection> collections = new java.util.LinkedHashMap<>();
        for (Source source : sources) {
            Object type = source.getProperties().get("deliveryType");
            String key = type != null ? type.toString() : "UNKNOWN";
            if (!collections.containsKey(key)) collections.put(key, new SourceCollection());
            collections.get(key).getSources().add(source);
        }
        return collections;
    }

    public List<CuePoint> getCuePoints() {
        return cuePoints;
    }
}
