package com.brightcove.ssai.tracking;

/**
 * Configures how tracking is performed
 */
public final class TrackingConfig {
    /**
     * Set only from the builder and never exposed for change, so it is fixed once built.
     */
    private boolean timedTrackingEventsEnabled;

    private TrackingConfig(Builder builder) {
        this.timedTrackingEventsEnabled = builder.timedTrackingEventsEnabled;
    }

    /**
     * Returns whether a player should dispatch tracking events at certain positions.
     *
     * @return true if timed tracking event should be used.
     */
    public boolean isTimedTrackingEventsEnabled() {
        return timedTrackingEventsEnabled;
    }

    /**
     * Builder for {@link TrackingConfig}.
     */
    public static class Builder {
        /**
         * Timed tracking events default to enabled, so an untouched builder yields true.
         */
        private boolean timedTrackingEventsEnabled = true;

        /**
         * @param timedTrackingEventsEnabled whether timed tracking events should be used.
         * @return this builder for chaining
         */
        public Builder setTimedTrackingEventsEnabled(boolean timedTrackingEventsEnabled) {
            this.timedTrackingEventsEnabled = timedTrackingEventsEnabled;
            return this;
        }

        public TrackingConfig build() {
            // Each build copies the builder's current value, so later builder changes leave
            // already built configs unchanged.
            return new TrackingConfig(this);
        }
    }
}
