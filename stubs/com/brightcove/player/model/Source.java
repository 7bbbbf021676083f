package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Brightcove player SDK (not served here): one playable source of a video. */
public class Source {
    private final Map<String, Object> properties = new HashMap<>();

    public Source(String url) {
        properties.put("url", url);
    }

    public String getUrl() {
        return (String) properties.get("url");
    }

    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value != null ? value.toString() : null;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
