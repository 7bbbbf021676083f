package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Brightcove player SDK's seek bar (not served here): a SeekBar that keeps marker
 * positions (ms, such as ad cue points) and their colour and width for a subclass to draw.
 */
public class BrightcoveSeekBar extends SeekBar {
    private final List<Integer> markers = new ArrayList<>();
    private int markerColor;
    private float markerWidth;

    public BrightcoveSeekBar(Context context) {
        super(context);
    }

    public BrightcoveSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcoveSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<Integer> getMarkers() {
        return markers;
    }

    public void addMarker(int position) {
        markers.add(position);
        invalidate();
    }

    public void clearMarkers() {
        markers.clear();
        invalidate();
    }

    public String getMarkerColor() {
        return String.valueOf(markerColor);
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
    }

    public float getMarkerWidth() {
        return markerWidth;
    }

    public void setMarkerWidth(float markerWidth) {
        this.markerWidth = markerWidth;
    }
}
