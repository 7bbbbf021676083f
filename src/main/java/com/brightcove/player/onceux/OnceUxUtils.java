/*
 * Static text helpers for Once/Unicorn SSAI data. One reads the content URI from a VMAP's
 * Brightcove SSAI extension, one walks a VMAP document line by line with line numbers, and two
 * dump a timeline's trigger and segment maps one key per line. The URI reader and both map dumpers
 * catch any exception and return a default or partial text instead of failing.
 */
package com.brightcove.player.onceux;

import android.util.SparseArray;

import com.brightcove.iab.vmap.VMAP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/**
 * Once/Unicorn SSAI utility.
 */
public final class OnceUxUtils {

    private static final String TAG = OnceUxUtils.class.getSimpleName();
    /**
     * Initial capacity of the map builders only; a StringBuilder grows past it as text is
     * appended.
     */
    private static final int MINIMUM_STRING_BUILDER_SIZE = 70;

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private OnceUxUtils() {}

    /**
     * Returns the content URI from the VMAP document.
     *
     * @param vmap the VMAP object.
     * @return the content URI.
     */
    public static String getContentUri(VMAP vmap) {
        // Returned as is when any link in the extension chain is null or throws.
        String contentUri = "n/a";
        try {
            // A null VMAP, extensions or SSAI object raises a NullPointerException, which the
            // catch below swallows.
            contentUri = vmap.getExtensions().getBrightcoveSSAI().getContenturi();
        } catch (Exception exception) {
            // Ignore errors --- just return the default of n/a.
        }
        return contentUri;
    }

    /**
     * Formats the Once/Unicorn VMAP contents line by line with line numbers.
     *
     * @param filename the name of the VMAP file (or whatever).  This param can be null.
     * @param content the VMAP document content.
     */
    public static void logData(String filename, String content) {

        BufferedReader reader = null;
        int lineNumber = 1;
        try {
            reader = new BufferedReader(new StringReader(content));
            // readLine splits on \n, \r or \r\n and returns null at the end of the string, which
            // ends the loop.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String.format("Line %4d: %s", lineNumber, line);
                lineNumber++;
            }
        } catch (IOException ignored) {
            // Ignore any exception.
        } finally {
            // The reader is null only if building it failed, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // Ignored.
                }
            }
        }
    }

    /**
     * Renders each key as "key=[type, type]" on its own line, in SparseArray's ascending key
     * order; for example, key 30 holding two triggers of types A and B gives "30=[A, B]".
     */
    public static String getTriggerMapAsString(SparseArray<List<Trigger>> triggerMap) {
        StringBuilder builder = new StringBuilder(MINIMUM_STRING_BUILDER_SIZE);
        // A leading newline puts the first entry on a line of its own, after whatever label the
        // caller prints first.
        builder.append('\n');
        try {
            for (int i = 0; i < triggerMap.size(); i++) {
                int key = triggerMap.keyAt(i);
                builder.append(String.format("%s=[", key));
                List<Trigger> triggerList = triggerMap.valueAt(i);
                int size = 0;
                for (Trigger trigger : triggerList) {
                    builder.append(trigger.getType());
                    size++;
                    // size counts the triggers appended so far, so the separator goes only between
                    // items, with none after the last.
                    if (size < triggerList.size()) {
                        builder.append(", ");
                    }
                }
                builder.append("]\n");
            }
        } catch (Exception exception) {
            builder.append("Failed to convert the trigger map due to exception: ");
            builder.append(exception.getMessage());
        }
        return builder.toString();
    }

    /**
     * Renders each segment as "start=[type, contentPosition, duration]", one per line, in
     * ascending start order; a failure appends its message after the entries already written.
     */
    public static String getSegmentMapAsString(SparseArray<SegmentDescriptor> segmentMap) {
        StringBuilder builder = new StringBuilder(MINIMUM_STRING_BUILDER_SIZE);
        builder.append('\n');
        try {
            for (int i = 0; i < segmentMap.size(); i++) {
                int key = segmentMap.keyAt(i);
                builder.append(String.format("%s=[", key));
                SegmentDescriptor descriptor = segmentMap.valueAt(i);
                builder.append(descriptor.getType());
                builder.append(", ");
                builder.append(descriptor.getContentPosition());
                builder.append(", ");
                builder.append(descriptor.getDuration());
                builder.append("]\n");
            }
        } catch (Exception exception) {
            builder.append("Failed to convert the segment map due to exception: ");
            builder.append(exception.getMessage());
        }
        return builder.toString();
    }
}
