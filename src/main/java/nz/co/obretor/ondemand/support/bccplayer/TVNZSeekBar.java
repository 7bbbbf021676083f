/*
 * Seek bar built on BrightcoveSeekBar that draws its own timeline markers. Marker colour and width
 * live in a private Paint, and callers set the height. After the base view draws, each time from
 * getMarkers is mapped to an x position on the progress track. Each marker is then drawn as a
 * vertical line centred on the track, except where the thumb covers that point.
 */
package nz.co.obretor.ondemand.support.bccplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.brightcove.player.mediacontroller.BrightcoveSeekBar;

import java.util.Iterator;
import java.util.List;

import nz.co.obretor.ondemand.OnDemandApp;

public class TVNZSeekBar extends BrightcoveSeekBar {

    private Paint markerPaint = new Paint();
    /**
     * Starts at 0, so markers have no height until setMarkerHeight is called.
     */
    private float markerHeight;

    public TVNZSeekBar(Context context) {
        super(context);
    }

    public TVNZSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVNZSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMarkerHeight(float markerHeight) {
        this.markerHeight = markerHeight;
    }

    @Override
    public String getMarkerColor() {
        // Returns the Paint colour int as a decimal string; for example, opaque red 0xFFFF0000
        // reads "-65536".
        return String.valueOf(markerPaint.getColor());
    }

    @Override
    public float getMarkerWidth() {
        return markerPaint.getStrokeWidth();
    }

    @Override
    public void setMarkerColor(int markerColor) {
        // The base receives 0, which as an Android colour int is fully transparent. The real
        // colour goes into markerPaint, which drawMarkers uses.
        super.setMarkerColor(0);
        markerPaint.setColor(markerColor);
    }

    @Override
    public void setMarkerWidth(float markerWidth) {
        markerPaint.setStrokeWidth(markerWidth);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Markers are drawn after the base view so they appear on top of its drawing.
        drawMarkers(canvas);
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    private void drawMarkers(Canvas canvas) {
        List<Integer> markers = getMarkers();

        if (markers.size() > 0) {
            Rect progressBounds = getProgressDrawable().getBounds();
            float seekBarWidth = progressBounds.width();
            // Track top
            float top = 1.0F * OnDemandApp.getInstance().screenDensity();
            // Track height
            float trackHeight = progressBounds.height();
            // Marker top
            float markerTop = top + ((trackHeight - markerHeight) / 2.0F);
            // Marker bottom
            float markerBottom = markerTop + markerHeight;

            Iterator<Integer> hotSpotTimesIterator = markers.iterator();

            while (hotSpotTimesIterator.hasNext()) {
                Integer markerTime = hotSpotTimesIterator.next();
                // A marker's x offset is the time's fraction of getMax across the track width; for
                // example, time 30000 with max 120000 on a 400 px track gives 100 px. The float
                // cast stops the fraction truncating to 0, as integer division would for any time
                // below the max.
                float marker = (markerTime / ((float) getMax())) * seekBarWidth;
                // Adds the track's left bound and the left padding to turn the offset into a
                // canvas x.
                float markerX = progressBounds.left + getPaddingLeft() + marker;
                Rect thumbRect = getThumb().copyBounds();
                // Trimming the thumb's right edge by the thumb offset narrows the area in which
                // markers are hidden.
                thumbRect.right -= getThumbOffset();
                // The test point is the marker's vertical middle. For example, at density 1 with
                // track height 10 and marker height 6, markerTop is 3, markerBottom is 9 and the
                // tested y is 6.
                if (!thumbRect.contains((int) markerX, ((int) (markerTop + markerBottom)) / 2)) {
                    canvas.drawLine(markerX, markerTop, markerX, markerBottom, markerPaint);
                }
            }
        }
    }
}
