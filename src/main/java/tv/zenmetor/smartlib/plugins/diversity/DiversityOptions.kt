/*
 * Holds the diversity settings (a mode, a business-weight flag, a score factor and three
 * per-metric option groups) and converts them between Kotlin, a QuickJS object and a
 * DiversityConfiguration instance reached through reflection. On construction the defaults come
 * from DiversityConfiguration.createDefaultConfiguration when that class can be loaded; otherwise
 * the field initializers stay. loadFromJava and toJava copy the settings field by field, handing
 * the nested groups to MetricOptions and ThroughputOptions, which follow the same pattern. toJS
 * and the companion fromJS map the same key names to and from JS properties, so both directions
 * must keep those names in step.
 */
package tv.zenmetor.smartlib.plugins.diversity

import com.hippo.quickjs.android.JSBoolean
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class DiversityOptions {
    /**
     * Backing fields for the read-only properties below. setMode keeps mode at MODE_FAILOVER or
     * MODE_LOAD_BALANCING, but fromJS and loadFromJava store any Int they are given.
     */
    private var modeValue = 0
    private var useBusinessWeightValue = true
    private var scoreFactorValue = 0.0
    private var throughputValue: ThroughputOptions = ThroughputOptions()
    private var ttfbValue: MetricOptions = MetricOptions()
    private var errorValue: MetricOptions = MetricOptions()

    /**
     * Any exception is swallowed, including a missing class or a field of another type. Fields
     * assigned before the failure keep their loaded values, and the rest keep their initializers.
     */
    init {
        // Try to load default values from the diversity library's default configuration, if present
        try {
            val clazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration")
            val method = clazz.getMethod("createDefaultConfiguration")
            // The receiver is null because createDefaultConfiguration is called as a static
            // method.
            val defaultConfig = method.invoke(null)
            if (defaultConfig != null) {
                loadFromJava(defaultConfig)
            }
        } catch (e: Exception) {
            // Keep default values
        }
    }

    /**
     * Reads each DiversityConfiguration field by name and unboxes it with a cast. A wrong field
     * name or type throws out of this method, unlike toJava, which returns null instead.
     */
    fun loadFromJava(config: Any) {
        val clazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration")

        modeValue = clazz.getDeclaredField("mode").get(config) as Int
        useBusinessWeightValue = clazz.getDeclaredField("useBusinessWeight").get(config) as Boolean
        scoreFactorValue = clazz.getDeclaredField("scoreFactor").get(config) as Double

        // The nested groups are filled in place on the existing option objects rather than
        // replaced, so references already handed out through throughput(), ttfb() or error() see
        // the new values.
        throughputValue.fromJava(clazz.getDeclaredField("throughput").get(config))
        ttfbValue.fromJava(clazz.getDeclaredField("ttfb").get(config))
        errorValue.fromJava(clazz.getDeclaredField("error").get(config))
    }

    /**
     * The function and property forms return the same live object, so changes made through either
     * one change this instance.
     */
    fun error(): MetricOptions = errorValue

    val error: MetricOptions
        get() = errorValue

    val mode: Int
        get() = modeValue

    val scoreFactor: Double
        get() = scoreFactorValue

    val throughput: ThroughputOptions
        get() = throughputValue

    val ttfb: MetricOptions
        get() = ttfbValue

    val useBusinessWeight: Boolean
        get() = useBusinessWeightValue

    /**
     * Only 0 and 1 are accepted. For example, setMode(1) stores MODE_LOAD_BALANCING, while
     * setMode(2) logs an error and returns this with the previous mode kept. It returns this so
     * calls can be chained.
     */
    fun setMode(mode: Int): DiversityOptions {
        if (mode != MODE_FAILOVER && mode != MODE_LOAD_BALANCING) {
            LoggerManager.getInstance().printErrorLogs("BpkDiversityOptions", "Invalid mode value. Setting value to failover mode.")
            return this
        }
        this.modeValue = mode
        return this
    }

    fun throughput(): ThroughputOptions = throughputValue

    /**
     * Builds a fresh JS object in the engine's current context. Each nested group is converted by
     * its own toJS, so throughput also carries its two extra booleans.
     */
    fun toJS(): JSValue {
        val jsContext = CoreEngine.getInstance().getJSContext()
        val jsOptions = jsContext.createJSObject()
        jsOptions.setProperty("mode", jsContext.createJSNumber(modeValue))
        jsOptions.setProperty("useBusinessWeight", jsContext.createJSBoolean(useBusinessWeightValue))
        jsOptions.setProperty("scoreFactor", jsContext.createJSNumber(scoreFactorValue))
        jsOptions.setProperty("throughput", throughputValue.toJS())
        jsOptions.setProperty("ttfb", ttfbValue.toJS())
        jsOptions.setProperty("error", errorValue.toJS())
        return jsOptions
    }

    /**
     * Creates a DiversityConfiguration through its no-argument constructor and sets each field.
     * Any reflection failure, including one raised by the nested toJava calls, makes this return
     * null instead of the partly filled instance.
     */
    fun toJava(): Any? {
        try {
            val clazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration")
            val instance = clazz.getDeclaredConstructor().newInstance()

            clazz.getDeclaredField("mode").set(instance, modeValue)
            clazz.getDeclaredField("useBusinessWeight").set(instance, useBusinessWeightValue)
            clazz.getDeclaredField("scoreFactor").set(instance, scoreFactorValue)
            clazz.getDeclaredField("throughput").set(instance, throughputValue.toJava())
            clazz.getDeclaredField("ttfb").set(instance, ttfbValue.toJava())
            clazz.getDeclaredField("error").set(instance, errorValue.toJava())

            return instance
        } catch (e: Exception) {
            return null
        }
    }

    override fun toString(): String {
        return "DiversityOptions{" +
                "mode=" + modeValue +
                ", useBusinessWeight=" + useBusinessWeightValue +
                ", scoreFactor=" + scoreFactorValue +
                ", throughput=" + throughputValue +
                ", ttfb=" + ttfbValue +
                ", error=" + errorValue +
                '}'
    }

    fun ttfb(): MetricOptions = ttfbValue

    /**
     * Settings for one metric, used for the ttfb and error groups and extended by
     * ThroughputOptions. Its open methods let the subclass handle its own fields after the base
     * ones. No setter checks the range of the value it stores.
     */
    open class MetricOptions {
        protected var sampleCountValue = 0
        protected var ewmaWeightValue = 0.0
        protected var handicapMinThresholdValue = 0.0
        protected var handicapMaxThresholdValue = 0.0
        protected var handicapWeightValue = 0
        protected var handicapResetTimeoutSecsValue = 0
        protected var handicapMinBufferRatioValue = 0

        /**
         * Every key must be present as the expected JS type. A missing or non-number property
         * makes the cast throw, leaving the fields read before it already overwritten.
         */
        open fun fromJS(jsOptions: JSObject) {
            sampleCountValue = jsOptions.getProperty("sampleCount").cast(JSNumber::class.java).int
            ewmaWeightValue = jsOptions.getProperty("ewmaWeight").cast(JSNumber::class.java).double
            handicapMinThresholdValue = jsOptions.getProperty("handicapMinThreshold").cast(JSNumber::class.java).double
            handicapMaxThresholdValue = jsOptions.getProperty("handicapMaxThreshold").cast(JSNumber::class.java).double
            handicapWeightValue = jsOptions.getProperty("handicapWeight").cast(JSNumber::class.java).int
            handicapResetTimeoutSecsValue = jsOptions.getProperty("handicapResetTimeoutSecs").cast(JSNumber::class.java).int
            handicapMinBufferRatioValue = jsOptions.getProperty("handicapMinBufferRatio").cast(JSNumber::class.java).int
        }

        /**
         * Looks the fields up on MetricConfig, so the instance passed in must have those fields.
         * The unboxing casts throw if a field holds another type.
         */
        open fun fromJava(instance: Any) {
            val configClazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration\$MetricConfig")
            sampleCountValue = configClazz.getDeclaredField("sampleCount").get(instance) as Int
            ewmaWeightValue = configClazz.getDeclaredField("ewmaWeight").get(instance) as Double
            handicapMinThresholdValue = configClazz.getDeclaredField("handicapMinThreshold").get(instance) as Double
            handicapMaxThresholdValue = configClazz.getDeclaredField("handicapMaxThreshold").get(instance) as Double
            handicapWeightValue = configClazz.getDeclaredField("handicapWeight").get(instance) as Int
            handicapResetTimeoutSecsValue = configClazz.getDeclaredField("handicapResetTimeoutSecs").get(instance) as Int
            handicapMinBufferRatioValue = configClazz.getDeclaredField("handicapMinBufferRatio").get(instance) as Int
        }

        fun getEwmaWeight(): Double {
            return ewmaWeightValue
        }

        fun getHandicapMaxThreshold(): Double {
            return handicapMaxThresholdValue
        }

        fun getHandicapMinBufferRatio(): Int {
            return handicapMinBufferRatioValue
        }

        fun getHandicapMinThreshold(): Double {
            return handicapMinThresholdValue
        }

        fun getHandicapResetTimeoutSecs(): Int {
            return handicapResetTimeoutSecsValue
        }

        fun getHandicapWeight(): Int {
            return handicapWeightValue
        }

        fun getSampleCount(): Int {
            return sampleCountValue
        }

        /**
         * These setters return this typed as MetricOptions. On a ThroughputOptions, a chain must
         * call setUseCmsdEtp or setUseTtfb before them to keep the subclass type.
         */
        open fun setEwmaWeight(ewmaWeight: Double): MetricOptions {
            this.ewmaWeightValue = ewmaWeight
            return this
        }

        open fun setHandicapMaxThreshold(handicapMaxThreshold: Double): MetricOptions {
            this.handicapMaxThresholdValue = handicapMaxThreshold
            return this
        }

        open fun setHandicapMinBufferRatio(handicapMinBufferRatio: Int): MetricOptions {
            this.handicapMinBufferRatioValue = handicapMinBufferRatio
            return this
        }

        open fun setHandicapMinThreshold(handicapMinThreshold: Double): MetricOptions {
            this.handicapMinThresholdValue = handicapMinThreshold
            return this
        }

        open fun setHandicapResetTimeoutSecs(handicapResetTimeoutSecs: Int): MetricOptions {
            this.handicapResetTimeoutSecsValue = handicapResetTimeoutSecs
            return this
        }

        open fun setHandicapWeight(handicapWeight: Int): MetricOptions {
            this.handicapWeightValue = handicapWeight
            return this
        }

        open fun setSampleCount(sampleCount: Int): MetricOptions {
            this.sampleCountValue = sampleCount
            return this
        }

        /**
         * Int fields also become JS numbers, and fromJS reads them back with int, so the two stay
         * symmetric.
         */
        open fun toJS(): JSValue {
            val jsContext = CoreEngine.getInstance().getJSContext()
            val jsOptions = jsContext.createJSObject()
            jsOptions.setProperty("sampleCount", jsContext.createJSNumber(sampleCountValue))
            jsOptions.setProperty("ewmaWeight", jsContext.createJSNumber(ewmaWeightValue))
            jsOptions.setProperty("handicapMinThreshold", jsContext.createJSNumber(handicapMinThresholdValue))
            jsOptions.setProperty("handicapMaxThreshold", jsContext.createJSNumber(handicapMaxThresholdValue))
            jsOptions.setProperty("handicapWeight", jsContext.createJSNumber(handicapWeightValue))
            jsOptions.setProperty("handicapResetTimeoutSecs", jsContext.createJSNumber(handicapResetTimeoutSecsValue))
            jsOptions.setProperty("handicapMinBufferRatio", jsContext.createJSNumber(handicapMinBufferRatioValue))
            return jsOptions
        }

        /**
         * Instantiates MetricConfig with its no-argument constructor and fills it through
         * toJava(instance). ThroughputOptions overrides both methods so that the matching config
         * class is built.
         */
        open fun toJava(): Any? {
            val configClazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration\$MetricConfig")
            val config = configClazz.getDeclaredConstructor().newInstance()
            toJava(config)
            return config
        }

        override fun toString(): String {
            return "MetricOptions{" +
                    "sampleCount=" + sampleCountValue +
                    ", ewmaWeight=" + ewmaWeightValue +
                    ", handicapMinThreshold=" + handicapMinThresholdValue +
                    ", handicapMaxThreshold=" + handicapMaxThresholdValue +
                    ", handicapWeight=" + handicapWeightValue +
                    ", handicapResetTimeoutSecs=" + handicapResetTimeoutSecsValue +
                    ", handicapMinBufferRatio=" + handicapMinBufferRatioValue +
                    '}'
        }

        /**
         * Writes fields found on MetricConfig. ThroughputOptions calls this first and then sets
         * its two flags on the same instance.
         */
        open fun toJava(instance: Any) {
            val configClazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration\$MetricConfig")
            configClazz.getDeclaredField("sampleCount").set(instance, sampleCountValue)
            configClazz.getDeclaredField("ewmaWeight").set(instance, ewmaWeightValue)
            configClazz.getDeclaredField("handicapMinThreshold").set(instance, handicapMinThresholdValue)
            configClazz.getDeclaredField("handicapMaxThreshold").set(instance, handicapMaxThresholdValue)
            configClazz.getDeclaredField("handicapWeight").set(instance, handicapWeightValue)
            configClazz.getDeclaredField("handicapResetTimeoutSecs").set(instance, handicapResetTimeoutSecsValue)
            configClazz.getDeclaredField("handicapMinBufferRatio").set(instance, handicapMinBufferRatioValue)
        }

        companion object {
            /**
             * Casts the value to an object first, so a non-object JS value throws before any field
             * is read.
             */
            fun fromJS(value: JSValue): MetricOptions {
                val options = MetricOptions()
                options.fromJS(value.cast(JSObject::class.java))
                return options
            }
        }
    }

    /**
     * Adds the useCmsdEtp and useTtfb flags to the metric fields. Each override runs the base
     * version first and then handles the two flags.
     */
    class ThroughputOptions : MetricOptions() {
        private var useCmsdEtpValue = false
        private var useTtfbValue = false

        /**
         * Both flags must be JS booleans. A missing key makes the cast throw after the base fields
         * are already set.
         */
        override fun fromJS(jsOptions: JSObject) {
            super.fromJS(jsOptions)
            useCmsdEtpValue = jsOptions.getProperty("useCmsdEtp").cast(JSBoolean::class.java).boolean
            useTtfbValue = jsOptions.getProperty("useTtfb").cast(JSBoolean::class.java).boolean
        }

        /**
         * The base fields are read through MetricConfig and the flags through ThroughputConfig,
         * both from the same instance.
         */
        override fun fromJava(instance: Any) {
            super.fromJava(instance)
            val configClazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration\$ThroughputConfig")
            useCmsdEtpValue = configClazz.getDeclaredField("useCmsdEtp").get(instance) as Boolean
            useTtfbValue = configClazz.getDeclaredField("useTtfb").get(instance) as Boolean
        }

        fun getUseCmsdEtp(): Boolean = useCmsdEtpValue

        fun getUseTtfb(): Boolean = useTtfbValue

        fun setUseCmsdEtp(useCmsdEtp: Boolean): ThroughputOptions {
            this.useCmsdEtpValue = useCmsdEtp
            return this
        }

        fun setUseTtfb(useTtfb: Boolean): ThroughputOptions {
            this.useTtfbValue = useTtfb
            return this
        }

        override fun toJS(): JSValue {
            val jsContext = CoreEngine.getInstance().getJSContext()
            // Reuses the object built by the base toJS and adds the flags to it. The cast holds
            // because the base method returns the result of createJSObject.
            val jsOptions = super.toJS() as JSObject
            jsOptions.setProperty("useCmsdEtp", jsContext.createJSBoolean(useCmsdEtpValue))
            jsOptions.setProperty("useTtfb", jsContext.createJSBoolean(useTtfbValue))
            return jsOptions
        }

        /**
         * Builds a ThroughputConfig. toJava(config) dispatches to the override below, which fills
         * both the base fields and the flags.
         */
        override fun toJava(): Any? {
            val configClazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration\$ThroughputConfig")
            val config = configClazz.getDeclaredConstructor().newInstance()
            toJava(config)
            return config
        }

        /**
         * Prints the base text followed by the flags, for example "MetricOptions{sampleCount=0, …}
         * - ThroughputOptions{useCmsdEtp=false, useTtfb=false}" for a fresh instance whose
         * defaults were not loaded.
         */
        override fun toString(): String {
            return super.toString() +
                    " - ThroughputOptions{" +
                    "useCmsdEtp=" + useCmsdEtpValue +
                    ", useTtfb=" + useTtfbValue +
                    '}'
        }

        override fun toJava(instance: Any) {
            super.toJava(instance)
            val configClazz = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration\$ThroughputConfig")
            configClazz.getDeclaredField("useCmsdEtp").set(instance, useCmsdEtpValue)
            configClazz.getDeclaredField("useTtfb").set(instance, useTtfbValue)
        }

        companion object {
            fun fromJS(value: JSValue): ThroughputOptions {
                val options = ThroughputOptions()
                options.fromJS(value.cast(JSObject::class.java))
                return options
            }
        }
    }

    companion object {
        /**
         * These are the only two values setMode accepts.
         */
        const val MODE_FAILOVER: Int = 0
        const val MODE_LOAD_BALANCING: Int = 1

        /**
         * Starts from a new instance, so the reflective defaults are loaded first and then every
         * field is overwritten from the JS object. mode is taken as given, without the check in
         * setMode. The nested groups are replaced by new objects here, whereas loadFromJava
         * updates the existing ones.
         */
        fun fromJS(value: JSValue): DiversityOptions {
            val options = DiversityOptions()
            val jsObj = value.cast(JSObject::class.java)
            options.modeValue = jsObj.getProperty("mode").cast(JSNumber::class.java).int
            options.useBusinessWeightValue = jsObj.getProperty("useBusinessWeight").cast(JSBoolean::class.java).boolean
            options.scoreFactorValue = jsObj.getProperty("scoreFactor").cast(JSNumber::class.java).double
            options.throughputValue = ThroughputOptions.fromJS(jsObj.getProperty("throughput"))
            options.ttfbValue = MetricOptions.fromJS(jsObj.getProperty("ttfb"))
            options.errorValue = MetricOptions.fromJS(jsObj.getProperty("error"))
            return options
        }
    }
}
