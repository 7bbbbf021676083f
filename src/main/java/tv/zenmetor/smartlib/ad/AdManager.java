/*
 * Bridges Java callers to a JavaScript AdManager object held in the engine's QuickJS context. Most
 * methods ask CoreEngine.getSingleton for that JS object under the key "AdManager". Inside the
 * callback they look up a method by name and invoke it with arguments converted to JS values.
 * Event delivery runs the other way: setAdEventsListener builds a JS object whose functions call a
 * Java wrapper, which turns the raw JS values into AdData and AdBreakData before calling the app's
 * listener. setConsentSettings goes straight to CoreEngine's internal ad manager instead.
 */
package tv.zenmetor.smartlib.ad;

import android.text.TextUtils;

import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.JavaMethod;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.smartlib.engine.CoreEngine;

public class AdManager {

    public static String TAG = "BpkAdMgr";
    /**
     * Created by getInstance on its first call and reused by later calls.
     */
    public static AdManager instance;

    /**
     * Return AdManager Singleton instance.
     */
    public static AdManager getInstance() { if(instance == null) instance = new AdManager(); return instance;}

    /**
     * Activate Advertising.
     */
    public void activateAdvertising() {
        // Invokes the JS method with the JS AdManager as receiver and no arguments, and nothing is
        // returned to the caller.
        CoreEngine.getInstance().getSingleton("AdManager", jsAdManager -> {
            jsAdManager.getProperty("activateAdvertising").cast(JSFunction.class).invoke(jsAdManager, new JSValue[0]);
        });
    }

    /**
     * Get the AdManager version string.
     *
     */
    public String getVersion() {
        // The AtomicReference lets the lambda store the result, because a captured local must be
        // effectively final. If the callback has not run when get is called, the initial value is
        // returned.
        final AtomicReference<String> version = new AtomicReference<String>("");
        CoreEngine.getInstance().getSingleton("AdManager", jsAdManager -> {
            JSValue jsVersion = jsAdManager.getProperty("getVersion").cast(JSFunction.class).invoke(jsAdManager, new JSValue[0]);
            // The JS result must be a string, or the cast fails.
            version.set(jsVersion.cast(JSString.class).getString());
        });

        return version.get();
    }

    /**
     * Set Ad Events Listener.
     * @param listener : AdEvents listener
     */
    public void setAdEventsListener(AdEventsListener listener) {
        // Adapter that receives raw JSValues from the JS side, builds fresh AdData and AdBreakData
        // objects on every call, and forwards them to listener. onPrepareAdBreak and onPrepareAd
        // are not forwarded by it.
        AdEventsListenerWrapper wrapper = new AdEventsListenerWrapper() {
            @Override
            public void onAdBegin(JSValue adData, JSValue jsAdBreakData) {
                AdBreakData breakData = new AdBreakData(jsAdBreakData.cast(JSObject.class));
                AdData adDataObj = new AdData(adData.cast(JSObject.class));

                listener.onAdBegin(adDataObj, breakData);
            }

            @Override
            public void onAdBreakBegin(JSValue data) {
                listener.onAdBreakBegin(new AdBreakData(data.cast(JSObject.class)));
            }

            @Override
            public void onAdEnd(JSValue adData, JSValue jsAdBreakData) {
                AdBreakData breakData = new AdBreakData(jsAdBreakData.cast(JSObject.class));
                listener.onAdEnd(new AdData(adData.cast(JSObject.class)), breakData);
            }

            @Override
            public void onAdBreakEnd(JSValue data) {
                listener.onAdBreakEnd(new AdBreakData(data.cast(JSObject.class)));
            }

            @Override
            public void onAdSkippable(JSValue jsAdData, JSValue jsAdBreakData, long timeToAdStart, long timeToAdEnd, long timeToAdSkip) {
                AdData adData = new AdData(jsAdData.cast(JSObject.class));
                AdBreakData adBreakData = new AdBreakData(jsAdBreakData.cast(JSObject.class));
                // The three long values are passed on in the order they are received from JS.
                listener.onAdSkippable(adData, adBreakData, timeToAdStart, timeToAdEnd, timeToAdSkip);
            }
        };

        // Builds a JS object with one function per wrapper method, then passes it to the JS
        // setAdEventsListener as its only argument.
        CoreEngine.getInstance().getSingleton("AdManager", adManagerToSubscribe -> {
            JSContext jsContext = CoreEngine.getInstance().getJSContext();
            JSObject jsAdEventsListener = jsContext.createJSObject();

            try {
                // Each function is bound to the wrapper through reflection. getMethod needs the
                // exact parameter types, and JavaMethod.create is told that each method returns
                // Void.
                jsAdEventsListener.setProperty("onAdBreakBegin", jsContext.createJSFunction(wrapper, JavaMethod.create(Void.class,
                        AdEventsListenerWrapper.class.getMethod("onAdBreakBegin", JSValue.class))));
                jsAdEventsListener.setProperty("onAdBegin", jsContext.createJSFunction(wrapper, JavaMethod.create(Void.class,
                        AdEventsListenerWrapper.class.getMethod("onAdBegin", JSValue.class, JSValue.class))));
                // Long.TYPE is the primitive long of the interface signature; Long.class would not
                // match, and getMethod would throw NoSuchMethodException.
                jsAdEventsListener.setProperty("onAdSkippable", jsContext.createJSFunction(wrapper, JavaMethod.create(Void.class,
                        AdEventsListenerWrapper.class.getMethod("onAdSkippable", JSValue.class, JSValue.class, Long.TYPE, Long.TYPE, Long.TYPE))));
                jsAdEventsListener.setProperty("onAdEnd", jsContext.createJSFunction(wrapper, JavaMethod.create(Void.class,
                        AdEventsListenerWrapper.class.getMethod("onAdEnd", JSValue.class, JSValue.class))));
                jsAdEventsListener.setProperty("onAdBreakEnd", jsContext.createJSFunction(wrapper, JavaMethod.create(Void.class,
                        AdEventsListenerWrapper.class.getMethod("onAdBreakEnd", JSValue.class))));
            } catch (NoSuchMethodException e) {
                // After a failed lookup the remaining properties are not set, yet the JS listener
                // object is still registered below with only the functions set before the failure.
                e.printStackTrace();
            }
            adManagerToSubscribe.getProperty("setAdEventsListener").cast(JSFunction.class).invoke(adManagerToSubscribe, new JSValue[]{jsAdEventsListener});
        });
    }

    /**
     * Set Ad parameter.
     * @param key : Parameter key
     * @param value : Parameter value
     */
    public void setAdParameter(String key, String value) {
        CoreEngine.getInstance().getSingleton("AdManager", jsAdManager -> {
            JSContext jsContext = CoreEngine.getInstance().getJSContext();
            // The key and the value are each sent as a JS string, in that order.
            jsAdManager.getProperty("setAdParameter").cast(JSFunction.class).invoke(jsAdManager, new JSValue[]{jsContext.createJSString(key), jsContext.createJSString(value)});
        });
    }

    /**
     * Pass consent settings to the internal ad manager.
     *
     * @param consentString consent settings.
     * */
    public void setConsentSettings(Object consentString) {
        // The value is handed unchanged to CoreEngine's internal ad manager.
        CoreEngine.getInstance().getInternalAdManager().setConsentSettings(consentString);
    }

    /**
     * Enable or disable the ad event callback.
     * @param enabled boolean
     */
    public void setEventCallbackEnabled(boolean enabled) {
        CoreEngine.getInstance().getSingleton("AdManager", jsAdManager -> {
            JSContext jsContext = CoreEngine.getInstance().getJSContext();
            // The flag is passed as a JS boolean.
            jsAdManager.getProperty("setEventCallbackEnabled").cast(JSFunction.class).invoke(jsAdManager, new JSValue[]{jsContext.createJSBoolean(enabled)});
        });
    }

    /**
     * Customize your ad request with PAL parameters.
     */
    public void setPalParameters(String ppid, String lat, String rdid, String idtype, String an, String vpa, String pt, Integer pv, Integer pr, Boolean tfcd, Boolean nprl, Set<Integer> iu, String rc, Boolean cmsid, Boolean vid) {
        CoreEngine.getInstance().getSingleton("AdManager", jsAdManager -> {
            String jsIu = null;
            // The set is flattened to a comma-separated string in the set's iteration order, so
            // {3, 7} can become "3,7". A null or empty set sends null instead.
            if (iu != null && iu.size() > 0) {
                jsIu = TextUtils.join(",", iu);
            }

            JSFunction jsFunc = jsAdManager.getProperty("setPalParameters").cast(JSFunction.class);
            // Each of the fifteen arguments is converted with CoreEngine.Companion.toJSValue and
            // passed in the same order as the Java parameters, with iu replaced by its joined
            // string.
            jsFunc.invoke(jsAdManager, new JSValue[]{CoreEngine.Companion.toJSValue(ppid), CoreEngine.Companion.toJSValue(lat), CoreEngine.Companion.toJSValue(rdid), CoreEngine.Companion.toJSValue(idtype), CoreEngine.Companion.toJSValue(an), CoreEngine.Companion.toJSValue(vpa), CoreEngine.Companion.toJSValue(pt), CoreEngine.Companion.toJSValue(pv), CoreEngine.Companion.toJSValue(pr), CoreEngine.Companion.toJSValue(tfcd), CoreEngine.Companion.toJSValue(nprl), CoreEngine.Companion.toJSValue(jsIu), CoreEngine.Companion.toJSValue(rc), CoreEngine.Companion.toJSValue(cmsid), CoreEngine.Companion.toJSValue(vid)});
        });
    }

    /**
     * App-facing callbacks that receive parsed data. The two prepare methods have empty defaults,
     * so an implementer must supply only the five abstract ones.
     */
    public interface AdEventsListener {
        /**
         * Called to prepare an ad break.
         * @param adBreak Ad break data
         */
        default void onPrepareAdBreak(AdBreakData adBreak) {}

        /**
         * Called when an ad break begins playing.
         * @param adBreak Ad break data
         */
        void onAdBreakBegin(AdBreakData adBreak);

        /**
         * Called when an ad break playback has finished.
         * @param adBreak Ad break data
         */
        void onAdBreakEnd(AdBreakData adBreak);

        /**
         * Called to prepare an ad.
         * @param adData Ad data
         * @param adBreak Ad break data
         */
        default void onPrepareAd(AdData adData, AdBreakData adBreak) {}

        /**
         * Called when an ad begins playing.
         * @param adData Ad data
         * @param adBreak Ad break data
         */
        void onAdBegin(AdData adData, AdBreakData adBreak);

        /**
         * Called when an ad playback is skippable.
         *
         * @param adData Ad data
         * @param adBreak Ad break data
         */
        void onAdSkippable(AdData adData, AdBreakData adBreak, long timeToSkipButtonAppear, long timeToAutoSkip, long timeToAdEnd);

        /**
         * Called when an ad playback has finished.
         * @param adData Ad data
         * @param adBreak Ad break data
         */
        void onAdEnd(AdData adData, AdBreakData adBreak);

    }

    /**
     * Raw-value counterpart of AdEventsListener, bound through reflection. Its method names and
     * parameter types must stay exactly as looked up in setAdEventsListener, or getMethod fails.
     */
    public interface AdEventsListenerWrapper {
        public void onAdBreakBegin(JSValue adBreakData);
        public void onAdBegin(JSValue jsAdData, JSValue adBreakData);
        public void onAdSkippable(JSValue jsAdData, JSValue adBreakData, long timeToSkipButtonAppear, long timeToAutoSkip, long timeToAdEnd);
        public void onAdEnd(JSValue jsAdData, JSValue adBreakData);
        public void onAdBreakEnd(JSValue adBreakData);
    }

    /**
     * Both methods default to doing nothing, so an implementer overrides only the ones it needs.
     */
    public interface AdDataListener {
        default void onAdData(ArrayList<AdBreakData> adBreaks) {}

        default void onOutOfBandAdData(ArrayList<AdBreakData> adBreaks) {}
    }
}
