/*
 * Defines the allowed device-type strings and a DeviceType annotation that lets lint reject other
 * String values wherever the annotation is applied.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.StringDef

interface DeviceTypes {
    /**
     * Source retention drops the annotation at compile time, so nothing checks these values at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(
        ANDROID_STB_V2,
        ANDROID_STB,
        ANDROID_TV,
        ANDROID_MOBILE,
        IOS_MOBILE,
        IOS_TABLET,
        HUAWEI_MOBILE,
        HUAWEI_TABLET,
        ANDROID_TABLET,
        LG_WEB_OS_TV,
        SAMSUNG_TIZEN_TV,
        MOBILE_WEB,
        WEB
    )
    annotation class DeviceType

    /**
     * Adding a value means adding both a constant here and an entry in the StringDef list above.
     */
    companion object {
        const val ANDROID_MOBILE = "androidmobile"
        const val ANDROID_STB = "androidstb"
        const val ANDROID_STB_V2 = "androidstbv2"
        const val ANDROID_TABLET = "androidtablet"
        const val ANDROID_TV = "androidtv"
        const val HUAWEI_MOBILE = "huaweimobile"
        const val HUAWEI_TABLET = "huaweitablet"
        const val IOS_MOBILE = "iosmobile"
        const val IOS_TABLET = "iostablet"
        const val LG_WEB_OS_TV = "lgwebostv"
        const val MOBILE_WEB = "mobileweb"
        const val SAMSUNG_TIZEN_TV = "samsungtizentv"
        const val WEB = "web"
    }
}
