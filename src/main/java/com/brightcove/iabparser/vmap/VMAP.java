/*
 * Parses a whole VMAP document from an XML string, which it keeps for getVmapXml. parse must be
 * called once on a fresh instance, because it requires the parser to be at the start of the
 * document. It then checks that the root is VMAP, reads its version, and walks the children,
 * collecting each AdBreak in order and keeping any Extensions.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VMAP extends XppBase {

    private static final String TAG = "VMAP";

    private final String vmapXml;

    private final List<AdBreak> adBreakList = new ArrayList<>();
    private Extensions extensions;
    private String version;

    public VMAP(String vmapXml) throws XmlPullParserException {
        super(XppBase.getParser(vmapXml));
        this.vmapXml = vmapXml;
    }

    @Override
    public final void parse() throws XmlPullParserException {

        // A second call to parse finds the parser past START_DOCUMENT and is rejected here.
        if (xpp.getEventType() != XmlPullParser.START_DOCUMENT) {
            throwException("Document is not in start state.");
        }

        if (getNextElementEvent() == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();
            if (!(xpp.getName()).equals("VMAP")) {
                throwException(String.format(
                        "Invalid <VMAP> document: did not start well. Expected <VMAP>, found: <%s>.",
                        elementName
                ));
            }
        } else throwException("Invalid <VMAP> document: did not start well.");

        // Only the first attribute of the root is read, so version must come first; any other
        // first attribute goes to processUnexpectedAttribute.
        String attrName = xpp.getAttributeName(0);
        String attrValue = xpp.getAttributeValue(0);

        if (attrName.equals("version")) {
            version = attrValue;
            // A version other than 1.0 or 1.0.1 is still stored, and it fails only in strict mode.
            if (!(attrValue.equals("1.0") || attrValue.equals("1.0.1"))) {
                String errorMessage = String.format("Unexpected version: %s", attrValue);
                if (strict) {
                    throwException(errorMessage);
                }
            }
        } else processUnexpectedAttribute(attrName);


        int event;
        // Runs until the end of the document, so the closing VMAP tag is handed to finish while
        // the loop continues; any event other than a start or end tag is rejected.
        while ((event = getNextElementEvent()) != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG: {
                    String elementName = xpp.getName();
                    if (elementName.equals("Extensions")) {
                        extensions = getElement("Extensions", Extensions.class, extensions);
                    } else if (elementName.equals("AdBreak")) {
                        processInlineElementList(elementName, AdBreak.class, adBreakList);
                    } else processUnexpectedElement(elementName);
                    break;
                }
                case XmlPullParser.END_TAG:
                    finish(event, "VMAP");
                    break;
                default:
                    throwException("Unsupported parsing event encountered.");
                    break;
            }
        }

    }

    public List<AdBreak> getAdBreakList() {
        return adBreakList;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public String getVersion() {
        return version;
    }

    public String getVmapXml() {
        return vmapXml;
    }
}
