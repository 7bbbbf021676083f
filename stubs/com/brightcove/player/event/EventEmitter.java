package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Brightcove player SDK (not served here): delivers the stand-in player's events to the
 * listeners registered for their type, in order, until one stops the event.
 */
public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new LinkedHashMap<>();

    public int on(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
        return list.size();
    }

    public void off() {
        listeners.clear();
    }

    public Event emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        if (properties != null) event.properties.putAll(properties);
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            for (EventListener listener : new ArrayList<>(list)) {
                listener.processEvent(event);
                if (event.isStopped()) break;
            }
        }
        return event;
    }

    public Event emit(String type) {
        return emit(type, null);
    }
}
