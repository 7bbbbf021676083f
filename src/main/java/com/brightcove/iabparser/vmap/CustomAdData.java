/*
 * Keeps the text content of a CustomAdData element as a plain string, without validation, and then
 * moves the parser past the element's end through finish.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomAdData extends XppBase {

    private String uri;

    public CustomAdData(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public final void parse() throws XmlPullParserException {
        int event = getNextTextEvent();
        uri = getXppText();
        finish(event, "CustomAdData");
    }

    public String getUri() {
        return uri;
    }
}
