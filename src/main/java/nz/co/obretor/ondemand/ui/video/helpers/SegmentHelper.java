package nz.co.obretor.ondemand.ui.video.helpers;

/**
 * Keeps track of the current position in a stream to work out the length of a consumed segment.
 * If the position changes often without the elapsed time being used, the start position should
 * be reset manually so that the offset is still known when a save is eventually performed.
 */
public class SegmentHelper {

    private int startPosition;
    private int position = 0;
    private int extraSeconds;

    public SegmentHelper() {
        resetStart();
    }

    /**
     * Banks the open segment's seconds so the next consume still counts them. It is skipped when
     * no start is set or the position has not moved.
     */
    public void saveSegment() {
        if(startPosition != -1 && startPosition != position) {
            extraSeconds = consumeElapsedSeconds();
        }
    }

    public void setPosition(int newPosition) {
        position = newPosition;
        if(startPosition == -1) {
            startPosition = position;
        }
    }

    public int consumeElapsedSeconds() {
        if(startPosition == -1) {
            startPosition = position;
        }

        // Positions are in milliseconds and a backward seek counts as 0. For example, start 1000
        // and position 3600 give 2600 ms, which rounds to 3 s, plus any banked seconds.
        int elapsed = Math.max(0, position - startPosition);
        resetStart();

        int totalElapsed = Math.round(elapsed / 1000f) + extraSeconds;
        extraSeconds = 0;

        return totalElapsed;
    }

    public void resetStart() {
        // -1 means no start, so the next position set becomes the start.
        startPosition = -1;
    }

    public enum VideoStreamType {
        LIVE("Live"),
        DVR("DVR"),
        VOD("VOD");

        private final String label;

        VideoStreamType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    VideoStreamType streamType = VideoStreamType.VOD;

    public void setStreamType(VideoStreamType streamType) {
        this.streamType = streamType;
    }

    public String getStreamLabel() {
        return this.streamType.getLabel();
    }
}
