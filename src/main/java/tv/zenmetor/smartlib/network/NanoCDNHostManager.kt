/*
 * Reads nano CDN host descriptors out of the JavaScript SmartLib singleton and turns them into
 * NanoCDNDescr values. Each getter asks the engine for the singleton with a callback. That
 * callback fetches smartLib.nanoCDNHostManager, invokes one of its zero-argument methods and
 * copies seven named properties off each returned object. Results travel back through an
 * AtomicReference or a list that the getter creates, and the getter returns them only after
 * getSingleton returns. A callback that has not run by then leaves the getter with null or an
 * empty list.
 */
package tv.zenmetor.smartlib.network

import com.hippo.quickjs.android.JSArray
import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSString

import java.util.concurrent.atomic.AtomicReference

import tv.zenmetor.smartlib.engine.CoreEngine

class NanoCDNHostManager(coreEngine: CoreEngine) {
    private val engine: CoreEngine

    init {
        this.engine = coreEngine
    }

    /**
     * Null when the JS call or any property cast inside the try of parseCurrentNanoCDNDescr
     * throws.
     */
    val currentNanoCDNDescr: NanoCDNDescr?
        get() {
            val conf = AtomicReference<NanoCDNDescr?>(null)
            engine.getSingleton("SmartLib") { smartLib ->
                parseCurrentNanoCDNDescr(conf, smartLib)
            }
            return conf.get()
        }

    val nanoCDNDescrList: List<NanoCDNDescr>
        get() {
            val nanoCDNDescrList = ArrayList<NanoCDNDescr>()
            engine.getSingleton("SmartLib") { smartLib ->
                parseNanoCDNDescrList(nanoCDNDescrList, smartLib)
            }
            return nanoCDNDescrList
        }

    companion object {
        /**
         * The lookup of nanoCDNHostManager sits outside the try, so a failure there propagates to
         * the caller instead of becoming null.
         */
        private fun parseCurrentNanoCDNDescr(ref: AtomicReference<NanoCDNDescr?>, smartLib: JSObject) {
            val mgr = smartLib.getProperty("nanoCDNHostManager").cast(JSObject::class.java)
            try
            {
                val descr = mgr.getProperty("getCurrentNanoCDNDescr").cast(JSFunction::class.java)
                    .invoke(mgr, arrayOfNulls(0)).cast(JSObject::class.java)
                // The JS property names map one to one onto the constructor parameters, in
                // constructor order, and each is cast to the JS type it is read as.
                ref.set(
                    NanoCDNDescr(
                        descr.getProperty("hostIP").cast(JSString::class.java).string,
                        descr.getProperty("nbSessions").cast(JSNumber::class.java).int,
                        descr.getProperty("maxNbSessions").cast(JSNumber::class.java).int,
                        descr.getProperty("ratio").cast(JSNumber::class.java).double,
                        descr.getProperty("jsonAccountId").cast(JSString::class.java).string,
                        descr.getProperty("profilePrefetched").cast(JSNumber::class.java).int,
                        descr.getProperty("mcastFrame").cast(JSNumber::class.java).int)
                    )
            } catch (e: Exception) {
                ref.set(null)
            }
        }

        /**
         * This method has no try, so any failing call or cast escapes from it, and descriptors
         * already appended stay in the list passed in.
         */
        private fun parseNanoCDNDescrList(nanoCDNDescrList: ArrayList<NanoCDNDescr>, smartLib: JSObject ) {
            val mgr = smartLib.getProperty("nanoCDNHostManager").cast(JSObject::class.java)
            val descrArr = mgr.getProperty("getNanoCDNDescrList").cast(JSFunction::class.java)
                .invoke(mgr, arrayOfNulls(0)).cast(JSArray::class.java)
            // The length is read once, and an empty array leaves the list empty.
            val n = descrArr.length
            for (i in 0 until n) {
                val descr = descrArr.getProperty(i).cast(JSObject::class.java)
                nanoCDNDescrList.add(
                    NanoCDNDescr(
                        descr.getProperty("hostIP").cast(JSString::class.java).string,
                        descr.getProperty("nbSessions").cast(JSNumber::class.java).int,
                        descr.getProperty("maxNbSessions").cast(JSNumber::class.java).int,
                        descr.getProperty("ratio").cast(JSNumber::class.java).double,
                        descr.getProperty("jsonAccountId").cast(JSString::class.java).string,
                        descr.getProperty("profilePrefetched").cast(JSNumber::class.java).int,
                        descr.getProperty("mcastFrame").cast(JSNumber::class.java).int)
                    )
            }
       }

    }
}
