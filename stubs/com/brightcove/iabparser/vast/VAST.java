package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for Brightcove's IAB parser (not served): a VAST document, its version and its Ads in
 * document order. Other children are passed over.
 */
public class VAST extends XppBase {

    private final List<Ad> adList = new ArrayList<>();
    private String version;

    public VAST(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void parse() throws XmlPullParserException {
        version = xpp.getAttributeValue(null, "version");
        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            if (xpp.getName().equals("Ad")) {
                processInlineElementList("Ad", Ad.class, adList);
            } else processUnexpectedElement(xpp.getName());
        }
        finish(event, "VAST");
    }

    public List<Ad> getAdList() {
        return adList;
    }

    public String getVersion() {
        return version;
    }
}
