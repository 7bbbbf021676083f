/*
 * Parses one VMAP AdBreak element from a pull parser positioned on its start tag, keeping its
 * attributes and its AdSource, TrackingEvents and Extensions children. After the children are
 * read, parse checks the break type and turns the timeOffset text into a microsecond offset plus
 * an offset kind. It then walks any VAST document embedded in the AdSource, building one
 * CreativeInfo per inline creative and summing their durations. The deprecated position setters
 * shift that offset afterwards and need timeOffset to have been set by parse.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.impl.XppBase;
import com.brightcove.iabparser.vast.Ad;
import com.brightcove.iabparser.vast.BaseAd;
import com.brightcove.iabparser.vast.Creative;
import com.brightcove.iabparser.vast.CreativeInfo;
import com.brightcove.iabparser.vast.Linear;
import com.brightcove.iabparser.vast.VAST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdBreak extends XppBase {

    /**
     * Negative sentinels for the offset checks; validateTimeOffsetUs treats any negative result as
     * invalid, and getErrorMessage turns these two into text.
     */
    private static final long UNSUPPORTED = -1;
    private static final long UNSUPPORTED_POSITION = -2;
    /**
     * An "end" or "100%" offset is stored as Long.MAX_VALUE, so equality with this constant marks
     * a post-roll, and getTimeOffsetAsPosition reports it as POST_ROLL_TIME_OFFSET instead of
     * casting it.
     */
    public static final long POST_ROLL_TIME_OFFSET_US = Long.MAX_VALUE;
    public static final int POST_ROLL_TIME_OFFSET = Integer.MAX_VALUE - 1;

    private static final String TIME_OFFSET_ATTR = "timeOffset";
    private static final String BREAK_TYPE_ATTR = "breakType";
    private static final String ID_ATTR = "id";
    private static final String BREAK_ID_ATTR = "breakId";
    private static final String REPEAT_AFTER_ATTR = "repeatAfter";

    private static final String TAG = "AdBreak";

    public enum Type {
        UNSUPPORTED,
        LINEAR,
        NONLINEAR,
        DISPLAY
    }
    public enum OffsetType {
        UNSUPPORTED,
        TIME,
        POSITION
    }

    /**
     * Filled by processCreatives during parse, one entry per creative of each inline ad in
     * document order; parse then sums their durations.
     */
    private final List<CreativeInfo> creativeInfoList = new ArrayList<>();
    /**
     * Stays UNSUPPORTED until validateTimeOffsetUs runs; it becomes TIME for keyword and clock
     * offsets and POSITION for values starting with '#'.
     */
    private OffsetType offsetType = OffsetType.UNSUPPORTED;
    private AdSource adSource;
    private String breakId;
    private String breakType;
    private int duration;
    private int durationUs;
    private Extensions extensions;
    private String repeatAfter;
    private TrackingEvents trackingEvents;
    private long timeOffsetUs;
    private String timeOffset;

    public AdBreak(XmlPullParser xpp) {
        super(xpp);
        attributeNameList.addAll(Arrays.asList(
                TIME_OFFSET_ATTR,
                BREAK_TYPE_ATTR,
                BREAK_ID_ATTR,
                REPEAT_AFTER_ATTR));
        requiredAttributeNameList.addAll(Arrays.asList(TIME_OFFSET_ATTR, BREAK_TYPE_ATTR));
    }

    /**
     * Takes the VAST document from VASTData and falls back to VASTAdData only when VASTData is
     * null. Ads without an InLine are skipped, and a creative with no Linear gets a duration of 0.
     * With no AdSource or no VAST, the list stays empty.
     */
    private void processCreatives() {
        VAST vast = null;
        AdSource adSource = getAdSource();
        if (adSource != null) {
            VASTData vastData = adSource.getVASTData();
            if (vastData != null) {
                vast = vastData.getVAST();
            } else {
                VASTAdData vastAdData = adSource.getVASTAdData();
                if (vastAdData != null) {
                    vast = vastAdData.getVAST();
                }
            }
            if (vast != null) {
                List<Ad> adList = vast.getAdList();
                for (Ad ad : adList) {
                    BaseAd inline = ad.getInLine();
                    if (inline != null) {
                        List<Creative> creatives = inline.getCreatives();
                        for (Creative creative : creatives) {
                            Linear linear = creative.getLinear();
                            long durationUs = 0;
                            if (linear != null) {
                                durationUs = linear.getDurationUs();
                            }
                            CreativeInfo creativeInfo = new CreativeInfo(
                                    creative.getId(),
                                    creative.getAdId(),
                                    durationUs
                            );
                            creativeInfoList.add(creativeInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any negative code other than the two sentinels, such as one from validatePosition or
     * validateDurationUs, is reported by its number.
     */
    private static String getErrorMessage(long errorCode) {
        if (errorCode == UNSUPPORTED) {
            return "tbd";
        } else if (errorCode == UNSUPPORTED_POSITION) {
            return "Position notation is not supported yet.";
        }
        return "Unknown error code " + errorCode;
    }

    /**
     * Needs timeOffset to be non-null. Keywords match exactly and case-sensitively: "start" or
     * "0%" give 0, "end" or "100%" give Long.MAX_VALUE, a leading '#' is read as a position, and
     * anything else is parsed as a duration. A negative result throws only in strict mode;
     * otherwise it is returned and stored unchanged.
     */
    private long validateTimeOffsetUs() throws XmlPullParserException {
        long timeOffset = UNSUPPORTED;

        if (this.timeOffset.equals("start") || this.timeOffset.equals("0%")) {
            offsetType = OffsetType.TIME;
            timeOffset = 0;
        } else if (this.timeOffset.equals("end") || this.timeOffset.equals("100%")) {
            offsetType = OffsetType.TIME;
            timeOffset = Long.MAX_VALUE;
        } else if (this.timeOffset.startsWith("#")) {
            timeOffset = validatePosition(this.timeOffset);
            offsetType = OffsetType.POSITION;
        } else {
            timeOffset = validateDurationUs(TAG, "timeOffset", this.timeOffset);
            offsetType = OffsetType.TIME;
        }

        if (timeOffset < 0) {
            String errorMessage = String.format("Invalid 'timeOffset' value: %s. %s",
                    this.timeOffset,
                    getErrorMessage(timeOffset));
            if (strict) {
                throwException(errorMessage);
            }
        }

        return timeOffset;
    }

    /**
     * Converts the stored microseconds to the millisecond int used by the position setters:
     * 5,000,000 gives 5000, any negative offset gives -1, and the post-roll marker gives
     * POST_ROLL_TIME_OFFSET.
     */
    public int getTimeOffsetAsPosition() {
        if (timeOffsetUs == POST_ROLL_TIME_OFFSET_US) {
            return POST_ROLL_TIME_OFFSET;
        } else if (timeOffsetUs < 0) {
            return -1;
        }
        return (int)(timeOffsetUs / 1000);
    }

    /**
     * The 1000L literal makes the multiplication happen in long, so 2500 ms becomes 2,500,000
     * without int overflow.
     */
    public void setTimeOffsetAsPosition(int timeOffsetMs) {
        this.timeOffsetUs = timeOffsetMs * 1000L;
    }

    /**
     * Locale.US keeps upper-casing independent of the device locale, so "linear" becomes LINEAR. A
     * null breakType throws NullPointerException; a name outside Type, such as a list of types,
     * gives UNSUPPORTED.
     */
    public Type getTypeAsEnum() {
        try {
            return Enum.valueOf(Type.class, breakType.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return Type.UNSUPPORTED;
        }
    }

    @Override
    public final void parse() throws XmlPullParserException {
        // Runs while the parser is still on the AdBreak start tag, so the attribute indexes refer
        // to this element. Both id and breakId fill breakId, and the later one in document order
        // wins.
        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            String attrName = xpp.getAttributeName(i);
            String attrValue = xpp.getAttributeValue(i);
            switch (attrName) {
                case TIME_OFFSET_ATTR: {
                    timeOffset = attrValue;
                    break;
                }
                case BREAK_TYPE_ATTR: {
                    breakType = attrValue;
                    break;
                }
                case ID_ATTR:
                case BREAK_ID_ATTR: {
                    breakId = attrValue;
                    break;
                }
                case REPEAT_AFTER_ATTR: {
                    repeatAfter = attrValue;
                    break;
                }
                default: processUnexpectedAttribute(attrName);
            }
        }

        // Only the two required attributes go to the check; a value is null here when that
        // attribute was absent.
        HashMap<String, String> actualAttributes = new HashMap<>();
        actualAttributes.put(TIME_OFFSET_ATTR, timeOffset);
        actualAttributes.put(BREAK_TYPE_ATTR, breakType);
        checkRequiredAttributes(actualAttributes);

        int event;
        while ((event = getNextElementEvent()) == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();
            switch (elementName) {
                case "AdSource": {
                    adSource = getElement(elementName, AdSource.class, adSource);
                    break;
                }
                case "TrackingEvents": {
                    trackingEvents = getElement(elementName, TrackingEvents.class, trackingEvents);
                    break;
                }
                case "Extensions": {
                    extensions = getElement(elementName, Extensions.class, extensions);
                    break;
                }
                default:
                    processUnexpectedElement(elementName);
            }
        }
        // An unknown breakType reaches validateType as UNSUPPORTED, which fails only in strict mode.
        validateType(TAG, getTypeAsEnum(), breakType);
        // processCreatives reads adSource, so it can only run after the child loop has parsed
        // AdSource; the type and offset checks before it can throw in strict mode before anything
        // is collected.
        timeOffsetUs = validateTimeOffsetUs();
        processCreatives();

        for (CreativeInfo creativeInfo : creativeInfoList) {
            duration += creativeInfo.getDuration();
            durationUs += creativeInfo.getDurationUs();
        }

        finish(event, TAG);
    }

    /**
     * Shifts clock and position offsets by a start position in milliseconds, at 1000 microseconds
     * per ms: an offset of 10,000,000 with startPosition 2000 becomes 12,000,000. Keyword offsets
     * are left alone, so a pre-roll stays at 0 and a post-roll at Long.MAX_VALUE.
     */
    @Deprecated
    public void setStartPosition(int startPosition) {
        if (!(timeOffset.equals("start") || timeOffset.equals("0%") ||
                timeOffset.equals("end") || timeOffset.equals("100%"))) {
            timeOffsetUs += startPosition * 1000L;
        }
    }

    /**
     * Replaces the post-roll marker with a concrete end time, and only for "end" or "100%"
     * offsets; an endPosition of 60000 ms gives 60,000,000.
     */
    @Deprecated
    public void setEndPosition(int endPosition) {
        if (timeOffset.equals("end") || timeOffset.equals("100%")) {
            timeOffsetUs = endPosition * 1000L;
        }
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public String getBreakId() {
        return breakId;
    }

    public String getBreakType() {
        return breakType;
    }

    public List<CreativeInfo> getCreativeInfoList() {
        return creativeInfoList;
    }

    public int getDuration() {
        return duration;
    }

    public int getDurationUs() {
        return durationUs;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public OffsetType getOffsetType() {
        return offsetType;
    }

    public String getRepeatAfter() {
        return repeatAfter;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public long getTimeOffsetUs() {
        return timeOffsetUs;
    }

    public TrackingEvents getTrackingEvents() {
        return trackingEvents;
    }
}
