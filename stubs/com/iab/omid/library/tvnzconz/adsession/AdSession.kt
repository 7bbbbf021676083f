package com.iab.omid.library.tvnzconz.adsession

import android.view.View

/**
 * Stand-in for the OM SDK partner build (not served): an ad session that runs no verification script; it keeps
 * its context, the ad view, the friendly obstructions and the events told to it, in order.
 */
class AdSession private constructor(val context: AdSessionContext) {
    var adView: View? = null
        private set
    val friendlyObstructions = LinkedHashMap<View, FriendlyObstructionPurpose>()
    val events = mutableListOf<String>()
    var started = false
        private set
    var finished = false
        private set

    fun registerAdView(view: View) {
        adView = view
    }

    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, detailedReason: String?) {
        friendlyObstructions[view] = purpose
    }

    fun start() {
        started = true
    }

    fun finish() {
        finished = true
    }

    companion object {
        @JvmStatic
        fun createAdSession(context: AdSessionContext) = AdSession(context)
    }
}
