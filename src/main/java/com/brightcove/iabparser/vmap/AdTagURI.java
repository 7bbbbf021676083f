/*
 * Reads the text content of an AdTagURI element and converts it to a URI through validateUri when
 * it is not empty; empty text leaves the URI null, while the text itself stays available.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdTagURI extends XppBase {

    private String text;
    private URI textAsUri;

    public AdTagURI(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public final void parse() throws XmlPullParserException {
        int event = getNextTextEvent();
        text = getXppText();
        if (!text.isEmpty()) {
            textAsUri = validateUri("AdTagURI", text);
        } else {
            textAsUri = null;
        }
        finish(event, "AdTagURI");
    }

    public String getText() {
        return text;
    }

    public URI getTextAsUri() {
        return textAsUri;
    }
}
