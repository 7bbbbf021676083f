package com.ixletor.playback.view

import android.content.Context
import android.widget.FrameLayout

/** The React Native view that companion banners are shown in (QpNxgBannerViewManager puts each ad in it). */
class BannerView(context: Context) : FrameLayout(context)
