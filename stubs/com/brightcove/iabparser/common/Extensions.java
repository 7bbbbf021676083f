package com.brightcove.iabparser.common;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for Brightcove's IAB parser (not served): an Extensions element and the type of each
 * Extension in it (their contents are passed over; AdVerificationParser reads those from the XML).
 */
public class Extensions extends XppBase {

    private final List<String> types = new ArrayList<>();

    public Extensions(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void parse() throws XmlPullParserException {
        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            if (xpp.getName().equals("Extension")) {
                types.add(xpp.getAttributeValue(null, "type"));
                skipElement();
            } else processUnexpectedElement(xpp.getName());
        }
        finish(event, "Extensions");
    }

    public List<String> getTypes() {
        return types;
    }
}
