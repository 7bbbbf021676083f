package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for Brightcove's IAB parser (not served): one VAST Ad, its id, and its
 * InLine or Wrapper part.
 */
public class Ad extends XppBase {

    public enum Type {
        UNSUPPORTED,
        IN_LINE,
        WRAPPER
    }

    private String id;
    private BaseAd inLine;
    private BaseAd wrapper;

    public Ad(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void parse() throws XmlPullParserException {
        id = xpp.getAttributeValue(null, "id");
        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            String name = xpp.getName();
            if (name.equals("InLine")) {
                inLine = getElement(name, BaseAd.class, inLine);
            } else if (name.equals("Wrapper")) {
                wrapper = getElement(name, BaseAd.class, wrapper);
            } else processUnexpectedElement(name);
        }
        finish(event, "Ad");
    }

    public Type getType() {
        return inLine != null ? Type.IN_LINE : wrapper != null ? Type.WRAPPER : Type.UNSUPPORTED;
    }

    public String getId() {
        return id;
    }

    public BaseAd getInLine() {
        return inLine;
    }
}
