/*
 * Turns a JavaScript ad-break object from the engine into a Java snapshot whose fields are final,
 * apart from ooba. The constructor reads each property by name. It builds one AdData per entry of
 * the "ads" array, and an OOBA only when an "ooba" object is present. The getters then return the
 * stored values. Equality and hashing both use only the break ID and start position.
 */
package tv.zenmetor.smartlib.ad;

import com.hippo.quickjs.android.JSArray;
import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreEngine;

public class AdBreakData {
    /**
     * Raw list of AdData built in the constructor, in the same order as the JS "ads" array. getAds
     * returns this same list, so a caller that changes it changes this object.
     */
    final public ArrayList ads;
    final public String breakId;
    /**
     * Read from the "adCount" property as given, not computed from ads.size().
     */
    final public int adCount;
    final public long startPosition;
    final public long duration;
    /**
     * Stays null when the JS "ooba" value is absent or not an object.
     */
    public OOBA ooba;

    public AdBreakData(JSObject breakData) {
        // Ads
        JSArray jsAds = breakData.getProperty("ads").cast(JSArray.class);
        ArrayList jsAdDatas = new ArrayList();
        for (int i = 0; i < jsAds.getLength(); i++) {
            JSObject jsAd = (JSObject)jsAds.getProperty(i).cast(JSObject.class);
            jsAdDatas.add(new AdData(jsAd));
        }

        // Ad Break ID
        this.breakId = breakData.getProperty("id").cast(JSString.class).getString();

        // Ad Break Start position
        this.startPosition = breakData.getProperty("startPosition").cast(JSNumber.class).getLong();

        // Ad Break Duration
        this.duration = breakData.getProperty("duration").cast(JSNumber.class).getLong();

        // Ads
        this.ads = jsAdDatas;

        // Ad Count
        this.adCount = breakData.getProperty("adCount").cast(JSNumber.class).getInt();

        // OOBA
        JSValue jsOOBA = breakData.getProperty("ooba");
        if (jsOOBA instanceof JSObject) {
            JSObject jsoobaObj = jsOOBA.cast(JSObject.class);
            JSValue jsOOBAName = jsoobaObj.getProperty("name");
            JSValue jsOOBADuration = jsoobaObj.getProperty("duration");
            JSValue jsOOBAAutoBegin = jsoobaObj.getProperty("autoBegin");
            JSValue jsOOBAAdditionalParams = jsoobaObj.getProperty("additionalQueryParams");

            String oobaName = jsOOBAName.cast(JSString.class).getString();
            boolean oobaAutoBegin = jsOOBAAutoBegin.cast(JSBoolean.class).getBoolean();
            // Duration is optional and a non-number leaves it null, while name and autoBegin must
            // be present with the right types.
            Float oobaDuration = jsOOBADuration instanceof JSNumber ? jsOOBADuration.cast(JSNumber.class).getFloat() : null;

            // Stays null, not an empty map, when additionalQueryParams is not an object.
            HashMap<String, String> oobaAdditionalParams = null;
            if (jsOOBAAdditionalParams instanceof JSObject) {
                oobaAdditionalParams = new HashMap();

                Map<String, Object> map = QuickJSUtils.toMap(CoreEngine.getInstance().getJSContext(), jsOOBAAdditionalParams.cast(JSObject.class));
                for (String key : map.keySet()) {
                    // Each value from the converted map is cast to String, and a value that is not
                    // a Java String throws ClassCastException.
                    oobaAdditionalParams.put(key, (String)map.get(key));
                }
            }

            this.ooba = new OOBA(oobaName, oobaDuration, oobaAutoBegin, oobaAdditionalParams);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdBreakData adBreakData = (AdBreakData) o;
        // Two breaks match when ID and start position match, and duration, ads and ooba are
        // ignored. For example, the same break sent again with a changed ad list compares equal.
        return startPosition == adBreakData.startPosition && breakId.equals(adBreakData.breakId);
    }

    /**
     * Get Ad count in Ad break
     * @return int
     */
    public int getAdCount() {
        return adCount;
    }

    /**
     * Get Ads inside Ad break
     * @return ArrayList<AdData>
     */
    public ArrayList<AdData> getAds() {
        return ads;
    }

    /**
     * Get Ad break duration
     * @return long
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Get Ad break ID
     * @return String
     */
    public String getId() {
        return breakId;
    }

    /**
     * Get Ad break OOBA information.
     * @return OOBA
     */
    public OOBA getOoba() {
        return ooba;
    }

    /**
     * Get Ad break start position
     * @return long
     */
    public long getStartPosition() {
        return startPosition;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal breaks always produce the same
        // hash.
        return Objects.hash(breakId, startPosition);
    }

    @Override
    public String toString() {
        return "AdBreakData {" +
                "\n" +"  mId='" + breakId + '\'' +
                ",\n" +"  mStartPosition=" + startPosition +
                ",\n" +"  mDuration=" + duration +
                ",\n" + "  adCount=" + adCount +
                ",\n" + "  mAds=" + ads +
                ",\n" + "  mOoba=" + ooba +
                "\n}";
    }
}
