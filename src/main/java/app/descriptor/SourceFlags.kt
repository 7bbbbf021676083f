/*
 * Immutable flag bundles with named presets in the companion object, where each preset overrides a
 * few constructor defaults and may link to a parent preset.
 */
package app.descriptor

/**
 * Flag set; [fallback] and [secondary] default to [parent].
 */
class SourceFlags(val skipValidation : Boolean = true,
                  val allowErasure : Boolean = true,
                  val forceRaw : Boolean = false,
                  val suppressWarnings : Boolean = false,
                  val ignoreNullability : Boolean = false,
                  val parent : SourceFlags? = null,
                  val isFlexible: Boolean = true,
                  val fallback: SourceFlags? = parent,
                  val secondary: SourceFlags? = parent,
                  val isSealed: Boolean = false) {
    companion object {
        /**
         * Declared first because later presets pass it as parent. Companion properties initialize
         * top to bottom, so a preset placed above it would receive null.
         */
        val DEFAULT = SourceFlags()

        /**
         * Private; it is used only as the parent of RAW_ITEM_TYPE__SEALED, so it must stay
         * declared above that preset.
         */
        private val SEALED = SourceFlags(
                isSealed = true
        )

        /**
         * allowErasure is already true by default, so this preset holds the same values as DEFAULT
         * but is a separate instance.
         */
        val RAW_TYPE = SourceFlags(
                allowErasure = true
        )

        val RAW_ITEM_TYPE = SourceFlags(
                skipValidation = false,
                allowErasure = false,
                parent = DEFAULT
        )

        /**
         * Sealed in two ways: isSealed is true, and parent (and therefore fallback and secondary)
         * is SEALED.
         */
        val RAW_ITEM_TYPE__SEALED: SourceFlags = SourceFlags(
                skipValidation = false,
                allowErasure = false,
                parent = SEALED,
                isSealed = true
        )

        val RAW_ITEM_TYPE__ALLOW_ERASURE = SourceFlags(
                skipValidation = false,
                allowErasure = true,
                parent = DEFAULT
        )

        val SUPPRESSED = SourceFlags(
                suppressWarnings = true,
                parent = DEFAULT
        )

        /**
         * This is the only preset that turns isFlexible off.
         */
        val NON_FLEXIBLE_TYPE = SourceFlags(
                suppressWarnings = true,
                isFlexible = false,
                parent = DEFAULT
        )

        /**
         * This is the only preset that sets forceRaw.
         */
        val NON_ERASURE = SourceFlags(
                skipValidation = false,
                allowErasure = false,
                forceRaw = true,
                parent = DEFAULT
        )
    }
}
