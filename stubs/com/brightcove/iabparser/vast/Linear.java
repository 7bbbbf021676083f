package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for Brightcove's IAB parser (not served): a VAST Linear creative's Duration
 * ("HH:MM:SS[.mmm]") and VideoClicks; media files and tracking are passed over.
 */
public class Linear extends XppBase {

    private long durationUs;
    private VideoClicks videoClicks;

    public Linear(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void parse() throws XmlPullParserException {
        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            String name = xpp.getName();
            if (name.equals("Duration")) {
                int end = getNextTextEvent();
                durationUs = Math.max(0, validateDurationUs("Linear", "Duration", getXppText()));
                finish(end, "Duration");
            } else if (name.equals("VideoClicks")) {
                videoClicks = getElement(name, VideoClicks.class, videoClicks);
            } else processUnexpectedElement(name);
        }
        finish(event, "Linear");
    }

    public long getDurationUs() {
        return durationUs;
    }

    /** The duration in milliseconds. */
    public int getDurationAsPosition() {
        return (int) (durationUs / 1000);
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }
}
