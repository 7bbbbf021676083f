package com.iab.omid.library.tvnzconz.adsession

/** Stand-in for the OM SDK partner build (not served): why a view over the ad is no obstruction. */
enum class FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
