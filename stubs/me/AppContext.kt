// Stand-in for the vstb7 SDK's application context accessor (the SDK runtime is not here): the application the
// SDK runs in, for the views it makes itself.
package me

import android.content.Context

fun getContext(): Context = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
