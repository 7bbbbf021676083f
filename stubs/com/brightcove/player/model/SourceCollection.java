package com.brightcove.player.model;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the Brightcove player SDK (not served here): a video's sources of one delivery type. */
public class SourceCollection {
    private final Set<Source> sources = new LinkedHashSet<>();

    public Set<Source> getSources() {
        return sources;
    }
}
