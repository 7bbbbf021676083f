package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for Brightcove's IAB parser (not served): the part shared by InLine and Wrapper ads
 * that the callers read: its creatives. Other children are passed over.
 */
public class BaseAd extends XppBase {

    private final List<Creative> creatives = new ArrayList<>();
    private String elementName;

    public BaseAd(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void parse() throws XmlPullParserException {
        elementName = xpp.getName();
        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            String name = xpp.getName();
            if (name.equals("Creatives")) {
                int e;
                while ((e = getNextElementEvent()) == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("Creative")) {
                        processInlineElementList("Creative", Creative.class, creatives);
                    } else processUnexpectedElement(xpp.getName());
                }
                finish(e, "Creatives");
            } else processUnexpectedElement(name);
        }
        finish(event, elementName);
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
