package com.google.ads.mediation.admob

/**
 * Stand-in for Google Mobile Ads' AdMob mediation adapter (part of play-services-ads, which can't be
 * had here). The app only uses its class as the key of a request's network extras.
 */
class AdMobAdapter
