package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for Brightcove's IAB parser (not served): one VAST Creative, its id and adId, and its
 * Linear part (companions and non-linear parts are passed over).
 */
public class Creative extends XppBase {

    private String id;
    private String adId;
    private Linear linear;

    public Creative(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void parse() throws XmlPullParserException {
        id = xpp.getAttributeValue(null, "id");
        adId = xpp.getAttributeValue(null, "adId");
        if (adId == null) adId = xpp.getAttributeValue(null, "AdID");
        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            if (xpp.getName().equals("Linear")) {
                linear = getElement("Linear", Linear.class, linear);
            } else processUnexpectedElement(xpp.getName());
        }
        finish(event, "Creative");
    }

    public String getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public Linear getLinear() {
        return linear;
    }
}
