package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for Brightcove's IAB parser (not served): a Linear's VideoClicks, of which the callers
 * read the ClickThrough URI.
 */
public class VideoClicks extends XppBase {

    private ClickThrough clickThrough;

    public VideoClicks(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void parse() throws XmlPullParserException {
        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            if (xpp.getName().equals("ClickThrough")) {
                clickThrough = getElement("ClickThrough", ClickThrough.class, clickThrough);
            } else processUnexpectedElement(xpp.getName());
        }
        finish(event, "VideoClicks");
    }

    public ClickThrough getClickThrough() {
        return clickThrough;
    }

    public static class ClickThrough extends XppBase {
        private URI textAsUri;

        public ClickThrough(XmlPullParser xpp) {
            super(xpp);
        }

        @Override
        public void parse() throws XmlPullParserException {
            int event = getNextTextEvent();
            textAsUri = getXppText().isEmpty() ? null : validateUri("ClickThrough", getXppText());
            finish(event, "ClickThrough");
        }

        public URI getTextAsUri() {
            return textAsUri;
        }
    }
}
