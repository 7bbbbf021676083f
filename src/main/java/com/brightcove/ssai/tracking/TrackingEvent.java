package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.Objects;

/**
 * Class for tracking server side ads. It contains a generic container with the tracking
 * information for an ad. For example, if using IMA we would pass the AdEvent that represents which
 * event we should dispatch the tracking to. If we wanted to track \<Impression\> then we would pass
 * the AdEvent.AdEventType.IMPRESSION.
 *
 * @param <T> The tracking information
 */
public class TrackingEvent<T> {
    /**
     * A constant that represents an invalid offset for a TrackingEvent.
     */
    public static final long INVALID_OFFSET = Long.MIN_VALUE;

    /**
     * All fields are final, which keeps equals and hashCode stable once the event is in a set or
     * map.
     */
    private final URI mUri;
    private final long mOffset;
    private final T mRawTracking;

    /**
     * @param uri         the uri for the event being tracked.
     * @param rawTracking the raw tracking information.
     * @param <T>         the type of tracking information being tracked. For example, if using IMA
     *                    we would pass AdEvent.AdEventType
     * @return a TrackingEvent
     */
    public static <T> TrackingEvent create(@NonNull URI uri, @NonNull T rawTracking) {
        // Events without an offset get INVALID_OFFSET (Long.MIN_VALUE). Callers should compare
        // against it before treating the offset as a position.
        return new TrackingEvent<>(uri, INVALID_OFFSET, rawTracking);
    }

    /**
     * @param uri         the uri for the event being tracked.
     * @param offset      the offset that this event needs to be tracked.
     * @param rawTracking the raw tracking information.
     * @param <T>         the type of tracking information being tracked. For example, if using IMA
     *                    we would pass AdEvent.AdEventType
     * @return a TrackingEvent
     */
    public static <T> TrackingEvent create(@NonNull URI uri,
                                           long offset,
                                           @NonNull T rawTracking) {
        return new TrackingEvent<>(uri, offset, rawTracking);
    }

    private TrackingEvent(URI uri, long offset, T rawTracking) {
        this.mUri = uri;
        this.mOffset = offset;
        this.mRawTracking = rawTracking;
    }

    /**
     * @return the offset that this event should be tracked. Default is {@link
     * TrackingEvent#INVALID_OFFSET} which indicates that this tracking event doesn't have an
     * associated offset.
     */
    public long getOffset() {
        return mOffset;
    }

    /**
     * @return the raw tracking information.
     */
    public T getRawEvent() {
        return mRawTracking;
    }

    /**
     * @return the uri for the event being tracked.
     */
    @NonNull
    public URI getUri() {
        return mUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps equals symmetric. Only TrackingEvent itself can be
        // constructed, since the constructor is private.
        if (o == null || getClass() != o.getClass()) return false;

        TrackingEvent<?> that = (TrackingEvent<?>) o;

        // The offset takes part in equality, so the same uri and raw event at two offsets are two
        // distinct events.
        if (mOffset != that.mOffset) return false;
        if (!Objects.equals(mUri, that.mUri)) return false;
        return Objects.equals(mRawTracking, that.mRawTracking);
    }

    @Override
    public int hashCode() {
        // The null handling mirrors Objects.equals, so equal events always hash equal.
        int result = mUri != null ? mUri.hashCode() : 0;
        // Folds the 64-bit offset into 32 bits by XORing its halves, as Long.hashCode does. Offset
        // 5 gives 5, and INVALID_OFFSET gives -2147483648.
        result = 31 * result + (int) (mOffset ^ (mOffset >>> 32));
        result = 31 * result + (mRawTracking != null ? mRawTracking.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TrackingEvent{" +
                "mUri=" + mUri +
                ", mOffset=" + mOffset +
                ", mRawTracking=" + mRawTracking +
                '}';
    }
}
