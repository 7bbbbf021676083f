/*
 * Wraps the single VAST document held inside a VASTAdData element. The first child must be VAST
 * and is parsed through getElement; any other element name is reported through throwException. An
 * element with no child leaves vast null and passes its first event straight to finish.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;
import com.brightcove.iabparser.vast.VAST;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VASTAdData extends XppBase {

    private VAST vast;

    public VASTAdData(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public final void parse() throws XmlPullParserException {
        int event = getNextElementEvent();
        if (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();
            if (elementName.equals("VAST")) {
                vast = getElement("VAST", VAST.class, vast);
            } else {
                throwException(String.format("Unexpected element: <%s>", elementName), null);
            }
        }
        // After a VAST child, moves on to the closing VASTAdData tag so that finish sees the end of this element.
        if (event == XmlPullParser.START_TAG) {
            event = getNextElementEvent();
        }
        finish(event, "VASTAdData");
    }

    public VAST getVAST() {
        return vast;
    }
}
