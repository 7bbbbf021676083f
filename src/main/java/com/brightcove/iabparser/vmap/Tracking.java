/*
 * Reads a Tracking element whose only allowed attribute is event. Any other attribute set, whether
 * none, extra or differently named, is reported through throwException before finish closes the
 * element.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Tracking extends XppBase {

    private String event;

    public Tracking(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public final void parse() throws XmlPullParserException {
        if (xpp.getAttributeCount() == 1 && xpp.getAttributeName(0).equals("event")) {
            event = xpp.getAttributeValue(0);
        } else {
            throwException("There must be one, and only one attribute: \"event\".", null);
        }
        finish("Tracking");
    }

    public String getEvent() {
        return event;
    }
}
