package com.google.android.gms.ads

/**
 * Stand-in for Google Mobile Ads' process-wide request settings (play-services-ads can't be had
 * here): the test device ids.
 */
class RequestConfiguration private constructor(val testDeviceIds: List<String>) {

    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(ids: List<String>?): Builder = apply { testDeviceIds = ids?.toList() ?: emptyList() }

        fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds)
    }
}
