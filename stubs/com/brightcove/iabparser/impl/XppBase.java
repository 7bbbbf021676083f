package com.brightcove.iabparser.impl;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for the base of Brightcove's IAB parser (not served): a pull-parser element reader
 * that the VMAP/VAST element classes extend. Each element class is built on a parser positioned
 * at its start tag, reads its attributes and children in parse(), and leaves the parser on its
 * end tag. Outside strict mode (the default) unknown attributes are ignored and unknown elements
 * skipped.
 */
public abstract class XppBase {

    protected final XmlPullParser xpp;
    protected boolean strict;
    protected final List<String> attributeNameList = new ArrayList<>();
    protected final List<String> requiredAttributeNameList = new ArrayList<>();

    private final Map<String, List<String>> unions = new HashMap<>();
    private final Map<String, String> unionChosen = new HashMap<>();
    private String xppText = "";

    private static final Pattern DURATION = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,3}))?");

    public XppBase(XmlPullParser xpp) {
        this.xpp = xpp;
    }

    /** A namespace-aware parser on the whole document, so that "vmap:VMAP" reads as "VMAP". */
    public static XmlPullParser getParser(String xml) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xml));
        return parser;
    }

    public abstract void parse() throws XmlPullParserException;

    protected void throwException(String message) throws XmlPullParserException {
        throwException(message, null);
    }

    protected void throwException(String message, Throwable cause) throws XmlPullParserException {
        throw new XmlPullParserException(message, xpp, cause);
    }

    private int next() throws XmlPullParserException {
        try {
            return xpp.next();
        } catch (java.io.IOException e) {
            throw new XmlPullParserException(e.getMessage(), xpp, e);
        }
    }

    /** Moves to the next start tag, end tag or the end of the document, passing over text. */
    protected int getNextElementEvent() throws XmlPullParserException {
        int event;
        do {
            event = next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT);
        return event;
    }

    /** Reads the element's text (CDATA included, trimmed) up to the next tag, which it returns. */
    protected int getNextTextEvent() throws XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = next()) == XmlPullParser.TEXT) {
            text.append(xpp.getText());
        }
        xppText = text.toString().trim();
        return event;
    }

    protected String getXppText() {
        return xppText;
    }

    /** Checks that event closes the element name. */
    protected void finish(int event, String name) throws XmlPullParserException {
        if (event != XmlPullParser.END_TAG || !name.equals(xpp.getName())) {
            throwException(String.format("Expected </%s>, found: %s.", name, xpp.getPositionDescription()));
        }
    }

    /** Passes over what is left of the current element, then checks that it closes name. */
    protected void finish(String name) throws XmlPullParserException {
        skipElement();
        finish(xpp.getEventType(), name);
    }

    /** Passes over the rest of the current element, up to its end tag. */
    protected void skipElement() throws XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throwException("Unexpected end of document.");
        }
    }

    protected <T extends XppBase> T createElement(Class<T> type) throws XmlPullParserException {
        try {
            T element = type.getConstructor(XmlPullParser.class).newInstance(xpp);
            element.strict = strict;
            element.parse();
            return element;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " has no (XmlPullParser) constructor", e);
        }
    }

    /** Parses the element that starts here; a second one of the same name replaces the first. */
    protected <T extends XppBase> T getElement(String name, Class<T> type, T existing) throws XmlPullParserException {
        if (existing != null && strict) {
            throwException(String.format("Duplicate element: <%s>.", name));
        }
        return createElement(type);
    }

    protected <T extends XppBase> void processInlineElementList(String name, Class<T> type, List<T> list) throws XmlPullParserException {
        list.add(createElement(type));
    }

    protected void registerUnionElements(String union, String... names) {
        unions.put(union, java.util.Arrays.asList(names));
    }

    /** Parses one choice of a union; in strict mode a second choice of the same union throws. */
    protected <T extends XppBase> T getElementUnion(String union, String name, Class<T> type) throws XmlPullParserException {
        String chosen = unionChosen.get(union);
        if (chosen != null && strict) {
            throwException(String.format("<%s> and <%s> can't both be given (%s: %s).", chosen, name, union, unions.get(union)));
        }
        unionChosen.put(union, name);
        return createElement(type);
    }

    protected void processUnexpectedAttribute(String name) throws XmlPullParserException {
        if (strict) {
            throwException(String.format("Unexpected attribute: '%s'.", name));
        }
    }

    protected void processUnexpectedElement(String name) throws XmlPullParserException {
        if (strict) {
            throwException(String.format("Unexpected element: <%s>.", name));
        }
        skipElement();
    }

    protected void checkRequiredAttributes(Map<String, String> actual) throws XmlPullParserException {
        for (String name : requiredAttributeNameList) {
            if (actual.get(name) == null) {
                throwException(String.format("Missing attribute: '%s'", name));
            }
        }
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in microseconds; -1 for any other form. */
    protected long validateDurationUs(String tag, String attrName, String value) throws XmlPullParserException {
        Matcher m = value == null ? null : DURATION.matcher(value.trim());
        if (m == null || !m.matches()) {
            if (strict) throwException(String.format("<%s> '%s': invalid duration %s", tag, attrName, value));
            return -1;
        }
        String millis = m.group(4) == null ? "0" : (m.group(4) + "00").substring(0, 3);
        long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(millis);
        return ms * 1000;
    }

    /** Position notation ("#n") is not supported: -2. */
    protected long validatePosition(String value) {
        return -2;
    }

    protected void validateType(String tag, Enum<?> type) throws XmlPullParserException {
        validateType(tag, type, type.name());
    }

    protected void validateType(String tag, Enum<?> type, String value) throws XmlPullParserException {
        if (type.name().equals("UNSUPPORTED") && strict) {
            throwException(String.format("<%s>: unsupported type %s.", tag, value));
        }
    }

    protected URI validateUri(String tag, String text) throws XmlPullParserException {
        try {
            return new URI(text.trim());
        } catch (URISyntaxException e) {
            if (strict) throwException(String.format("<%s>: invalid URI %s", tag, text), e);
            return null;
        }
    }
}
