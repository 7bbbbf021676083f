/*
 * Collects the Tracking children of a TrackingEvents element into a list in document order,
 * handing each one to processInlineElementList for parsing. Any other child goes to
 * processUnexpectedElement. The loop stops at the first event that is not a start tag, and finish
 * checks that event.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrackingEvents extends XppBase {

    private final List<Tracking> trackingEvents = new ArrayList<>();

    public TrackingEvents(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public final void parse() throws XmlPullParserException {
        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();
            if (elementName.equals("Tracking")) {
                processInlineElementList(elementName, Tracking.class, trackingEvents);
            } else processUnexpectedElement(elementName);
        }
        finish(event, "TrackingEvents");
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }
}
