package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Brightcove player SDK (not served here): delivers the stand-in player's events to the
 * listeners registered for their type, in order, until one stops the event; a requested event's answer
 * (respond) goes back to its requester.
 */
public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new LinkedHashMap<>();
    /** The listener waiting for the response to each requested event. */
    private final Map<Event, EventListener> pending = new IdentityHashMap<>();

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

    /** Emits an event whose handler answers it with [respond]; [listener] hears that answer. */
    public int request(String type, Map<String, Object> properties, EventListener listener) {
        Event event = new Event(type);
        if (properties != null) event.properties.putAll(properties);
        pending.put(event, listener);
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            for (EventListener each : new ArrayList<>(list)) {
                each.processEvent(event);
                if (event.isStopped()) break;
            }
        }
        return list == null ? 0 : list.size();
    }

    /** Answers a requested event: its requester's listener hears it. */
    public void respond(Event event) {
        EventListener listener = pending.remove(event);
        if (listener != null) listener.processEvent(event);
    }

    public Event emit(String type) {
        return emit(type, null);
    }
}
