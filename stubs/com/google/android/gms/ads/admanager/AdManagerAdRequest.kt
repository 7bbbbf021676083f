package com.google.android.gms.ads.admanager

import android.os.Bundle

/**
 * Stand-in for Google Mobile Ads' Ad Manager request (play-services-ads can't be had here): the
 * publisher provided id and the extras bundle for each mediation adapter.
 */
class AdManagerAdRequest private constructor(
    val publisherProvidedId: String?,
    private val networkExtras: Map<Class<*>, Bundle>
) {

    class Builder {
        private var publisherProvidedId: String? = null
        private val networkExtras = LinkedHashMap<Class<*>, Bundle>()

        fun setPublisherProvidedId(id: String): Builder = apply { publisherProvidedId = id }

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle): Builder =
            apply { networkExtras[adapterClass] = extras }

        fun build(): AdManagerAdRequest = AdManagerAdRequest(publisherProvidedId, LinkedHashMap(networkExtras))
    }
}
