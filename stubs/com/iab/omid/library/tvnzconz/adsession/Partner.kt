package com.iab.omid.library.tvnzconz.adsession

/**
 * Stand-in for the OM SDK partner build's Partner (not served): the partner name and version that
 * an ad session reports.
 */
class Partner(val name: String, val version: String)
