/*
 * Parses a VMAP AdSource element: its id, allowMultipleAds, followRedirects and templateType
 * attributes, followed by an ad child. That child is embedded VAST (VASTData or VASTAdData), an ad
 * tag URI, or custom ad data. Children are read through a union group named "ad", and getType
 * reports which kind was found so validateType can check it. The flag and template attributes are
 * kept as raw strings and converted only by the accessor methods.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdSource extends XppBase {


    public enum TemplateType {

        VAST, VAST1, VAST2, VAST3;

        /**
         * Ignores the instance it is called on and inspects the argument's name instead: VAST3
         * gives "3", VAST1 gives "1", and plain VAST gives "0".
         */
        public String getVersion(TemplateType templateType) {
            String[] versions = {"1","2","3"};
            for (String version : versions) {
                if (templateType.name().endsWith(version)) {
                    return version;
                }
            }
            return "0";
        }
    }

    public enum Type {
        UNSUPPORTED,
        VAST_DATA,
        AD_TAG_URI,
        CUSTOM_AD_DATA
    }

    private AdTagURI adTagURI;
    private String allowMultipleAds;
    private CustomAdData customAdData;
    private String followRedirects;
    private String id;
    private String templateType;
    private VASTAdData vastAdData;
    private VASTData vastData;

    public AdSource(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any case, so a missing attribute reads
     * as false.
     */
    public boolean allowMultipleAds() {
        return Boolean.parseBoolean(allowMultipleAds);
    }

    public boolean followRedirects() {
        return Boolean.parseBoolean(followRedirects);
    }

    /**
     * Checks the children in a fixed order, so when more than one is present VASTData wins over
     * AdTagURI and AdTagURI wins over CustomAdData.
     */
    public Type getType() {
        Type type = Type.UNSUPPORTED;
        if (vastData != null) {
            type = Type.VAST_DATA;
        } else if (adTagURI != null) {
            type = Type.AD_TAG_URI;
        } else if (customAdData != null) {
            type = Type.CUSTOM_AD_DATA;
        }
        return type;
    }

    @Override
    public final void parse() throws XmlPullParserException {

        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            String attrName = xpp.getAttributeName(i);
            String attrValue = xpp.getAttributeValue(i);
            if (attrName.equals("id")) {
                id = attrValue;
            } else if (attrName.equals("allowMultipleAds")) {
                allowMultipleAds = attrValue;
            } else if (attrName.equals("followRedirects")) {
                followRedirects = attrValue;
            } else if (attrName.equals("templateType")) {
                templateType = attrValue;
            } else processUnexpectedAttribute(attrName);
        }

        // The id check runs after all attributes have been read, so the position of id among them
        // does not matter.
        if (id == null) {
            throwException("Missing attribute: 'id'", null);
        }

        // Must run before the child loop, whose getElementUnion calls use the same "ad" group.
        registerUnionElements("ad", "VASTData", "AdTagURI", "CustomAdData");

        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();
            if (elementName.equals("VASTData")) {
                vastData = getElementUnion("ad", "VASTData", VASTData.class);
            } else if (elementName.equals("VASTAdData")) {
                vastAdData = getElementUnion("ad", "VASTAdData", VASTAdData.class);
            } else if (elementName.equals("AdTagURI")) {
                adTagURI = getElementUnion("ad", "AdTagURI", AdTagURI.class);
            } else if (elementName.equals("CustomAdData")) {
                customAdData = getElementUnion("ad", "CustomAdData", CustomAdData.class);
            } else processUnexpectedElement(elementName);
        }

        validateType("AdSource", getType());

        // xpp.getEventType() is the event that ended the child loop, the same value held in event.
        finish(xpp.getEventType(), "AdSource");
    }

    /**
     * Locale.US maps "vast3" to VAST3 on any device. A null templateType throws
     * NullPointerException, and a name outside TemplateType throws IllegalArgumentException from
     * Enum.valueOf.
     */
    public TemplateType templateType() {
        return Enum.valueOf(TemplateType.class, templateType.toUpperCase(Locale.US));
    }

    public AdTagURI getAdTagURI() {
        return adTagURI;
    }

    public String getAllowMultipleAds() {
        return allowMultipleAds;
    }

    public CustomAdData getCustomAdData() {
        return customAdData;
    }

    public String getFollowRedirects() {
        return followRedirects;
    }

    public String getId() {
        return id;
    }

    public String getTemplateType() {
        return templateType;
    }

    public VASTAdData getVASTAdData() {
        return vastAdData;
    }

    public VASTData getVASTData() {
        return vastData;
    }
}
