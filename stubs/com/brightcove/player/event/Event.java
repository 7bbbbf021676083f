package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Brightcove player SDK (not served here): an event of the stand-in player, its type and
 * properties; a listener may stop it reaching later listeners.
 */
public class Event {
    public final Map<String, Object> properties = new HashMap<>();
    private final String type;
    private boolean stopped;
    private boolean prevented;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public int getIntegerProperty(String name) {
        Object value = properties.get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public void preventDefault() {
        prevented = true;
    }

    public boolean isPrevented() {
        return prevented;
    }

    public void stopPropagation() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
