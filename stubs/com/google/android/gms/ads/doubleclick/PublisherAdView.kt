package com.google.android.gms.ads.doubleclick

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Stand-in for Google Mobile Ads' older DoubleClick banner view (play-services-ads can't be had
 * here). The app only holds a reference to one, so it is a plain FrameLayout.
 */
class PublisherAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
