package tv.zenmetor.smartlib.ad;

import com.hippo.quickjs.android.JSArray;
import com.hippo.quickjs.android.JSDataException;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;

import java.util.ArrayList;
import java.util.Objects;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

/**
 * One ad parsed from a JS object. Equality and hash use creativeId, adId and startPosition only.
 */
public class AdData {
    final public int index;
    final public long startPosition;
    final public long skipPosition;
    final public long duration;
    final public String creativeId;
    final public String adId;
    final public String clickURL;
    final public AdType adType;
    /**
     * Holds NonLinearResource elements. The list is raw-typed and returned directly by the
     * getters.
     */
    final public ArrayList nonLinearIframeResources;
    final public ArrayList nonLinearStaticResources;

    /**
     * Every scalar property is required with the exact JS type. A missing or wrong-typed value
     * makes cast throw JSDataException, which is not caught here.
     */
    public AdData(JSObject adData) {
        // Ad index
        this.index = adData.getProperty("index").cast(JSNumber.class).getInt();

        // Creative ID
        this.creativeId = adData.getProperty("creativeId").cast(JSString.class).getString();

        // Ad ID
        this.adId = adData.getProperty("adId").cast(JSString.class).getString();

        // Ad start position
        this.startPosition = adData.getProperty("startPosition").cast(JSNumber.class).getLong();

        // Ad skip position
        this.skipPosition = adData.getProperty("skipPosition").cast(JSNumber.class).getLong();

        // Ad duration
        this.duration = adData.getProperty("duration").cast(JSNumber.class).getLong();

        // Ad click url
        this.clickURL = adData.getProperty("clickURL").cast(JSString.class).getString();

        // Ad type
        JSString jsAdtype = adData.getProperty("adType").cast(JSString.class);
        // The JS string is mapped through AdType. What an unrecognised string yields is decided
        // there.
        this.adType = AdType.Companion.fromStringValue(jsAdtype.getString());

        // Non Linear Iframe resources
        JSArray jsNonLinearIframeResources = adData.getProperty("nonLinearIframeResources").cast(JSArray.class);
        // Only the cast to JSArray is done here, so a missing array throws. Bad entries inside the
        // array are handled by parseNonLinearResources.
        this.nonLinearIframeResources = parseNonLinearResources(jsNonLinearIframeResources);

        // Non Linear static resources
        JSArray jsNonLinearStaticResources = adData.getProperty("nonLinearStaticResources").cast(JSArray.class);
        this.nonLinearStaticResources = parseNonLinearResources(jsNonLinearStaticResources);
    }

    /**
     * Get creative ID
     * @return String
     */

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Get Ad ID
     * @return String
     */

    public String getAdId() {
        return adId;
    }

    /**
     * Get Ad index
     * @return int
     */

    public int getIndex() {
        return index;
    }

    /**
     * Get Ad start position
     * @return long
     */

    public long getStartPosition() {
        return startPosition;
    }

    /**
     * Get Ad skip position
     * @return long
     */

    public long getSkipPosition() {
        return skipPosition;
    }

    /**
     * Get Ad duration
     * @return long
     */

    public long getDuration() {
        return duration;
    }

    /**
     * Get Ad click url
     * @return String
     */

    public String getClickURL() {
        return clickURL;
    }

    /**
     * Get Ad type
     * @return AdType
     */

    public AdType getAdType() {
        return adType;
    }

    /**
     * Get Ad Non Linear Iframe resources
     * @return ArrayList<NonLinearResource>
     */

    public ArrayList<NonLinearResource> getNonLinearIframeResources() {
        return nonLinearIframeResources;
    }

    /**
     * Get Ad Non Linear static resources
     * @return ArrayList<NonLinearResource>
     */

    public ArrayList<NonLinearResource> getNonLinearStaticResources() {
        return nonLinearStaticResources;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdData adData = (AdData) o;
        // Skip position, duration, index, click URL, type and resources are not compared.
        return startPosition == adData.startPosition &&
                creativeId.equals(adData.creativeId) &&
                adId.equals(adData.adId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(creativeId, adId, startPosition);
    }

    @Override
    public String toString() {
        return "AdData {" +
                "\n" + "    mAdType='" + adType.getStringValue() + '\'' +
                ", \n" + "    index=" + index +
                ", \n" + "    mCreativeId='" + creativeId + '\'' +
                ", \n" + "    mAdId='" + adId + '\'' +
                ", \n" + "    mStartPosition=" + startPosition +
                ", \n" + "    mSkipPosition=" + skipPosition +
                ", \n" + "    mDuration=" + duration +
                ", \n" + "    mClickURL='" + clickURL + '\'' +
                ", \n" + "    mNonLinearIframeResources=" + nonLinearIframeResources.toString() +
                ", \n" + "    mNonLinearStaticResources=" + nonLinearStaticResources.toString() +
                "\n  }";
    }

    /**
     * @param nonLinearResourceArray : js array of non-linear resource objects.
     */
    public static ArrayList parseNonLinearResources(JSArray nonLinearResourceArray) {
        // An empty JS array gives an empty list, never null.
        ArrayList resources = new ArrayList();

        // Each entry is parsed in its own try, so a malformed entry is skipped and the rest are
        // kept. Example: if entry 2 of 4 lacks "url", entries 0, 1 and 3 are returned.
        int len = nonLinearResourceArray.getLength();
        for (int i = 0; i < len; i++) {
            try {
                JSObject resourceFileObj = nonLinearResourceArray.getProperty(i).cast(JSObject.class);

                // url, parameters and creativeId must all be strings. One missing field drops that
                // entry only.
                String url = resourceFileObj.getProperty("url").cast(JSString.class).getString();
                String parameters = resourceFileObj.getProperty("parameters").cast(JSString.class).getString();
                String creativeId = resourceFileObj.getProperty("creativeId").cast(JSString.class).getString();
                NonLinearResource res = new NonLinearResource(url, parameters, creativeId);
                resources.add(res);
            } catch (JSDataException exception) {
                // The failure is logged with the entry index. The caller gets the list without
                // the skipped entry.
                LoggerManager.getInstance().printErrorLogs("BpkAdData", "Failed decoding nonLinearInfo JSON at index " + i + ": " + exception.getMessage());
            }
        }
        return resources;
    }
}
