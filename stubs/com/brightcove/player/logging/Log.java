package com.brightcove.player.logging;

/** Stand-in for the Brightcove player SDK (not served):  the SDK's log, written to Android's. */
public final class Log {
    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        android.util.Log.e(tag, message, t);
    }
}
