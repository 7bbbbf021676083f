package com.brightcove.player.captioning;

/** Stand-in for the Brightcove player SDK (not served here): a caption track's MIME type and language tag. */
public class BrightcoveCaptionFormat {
    private final String type;
    private final String language;

    public BrightcoveCaptionFormat(String type, String language) {
        this.type = type;
        this.language = language;
    }

    public String type() {
        return type;
    }

    public String language() {
        return language;
    }
}
