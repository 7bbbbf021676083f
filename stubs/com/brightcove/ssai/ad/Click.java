package com.brightcove.ssai.ad;

import java.net.URI;

/** Stand-in for Brightcove's SSAI plugin (not served):  one click-through or click-tracking URI of a creative. */
public class Click {

    private final URI uri;

    public Click(URI uri) {
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }
}
