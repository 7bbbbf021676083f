package com.brightcove.player.captioning;

import android.net.Uri;
import android.util.Pair;

import com.brightcove.player.model.Video;

import java.util.List;

/**
 * Stand-in for the Brightcove player SDK (not served here): a video's caption tracks (its "captionSources"
 * property, pairs of track URI and format) and the one picked.
 */
public class BrightcoveClosedCaptioningController {
    private String localeCode;
    private Uri selectedUri;

    public boolean checkIfCaptionsExist(Video video) {
        Object sources = video != null ? video.getProperties().get("captionSources") : null;
        return sources instanceof List && !((List<?>) sources).isEmpty();
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public void selectCaption(Uri uri, BrightcoveCaptionFormat format) {
        selectedUri = uri;
        localeCode = format != null ? format.language() : null;
    }

    public Uri getSelectedUri() {
        return selectedUri;
    }

    public static Pair<Uri, BrightcoveCaptionFormat> track(Uri uri, BrightcoveCaptionFormat format) {
        return new Pair<>(uri, format);
    }
}
