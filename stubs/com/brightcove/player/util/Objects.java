package com.brightcove.player.util;

/** Stand-in for the Brightcove player SDK (not served):  argument checks. */
public final class Objects {
    private Objects() {
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
