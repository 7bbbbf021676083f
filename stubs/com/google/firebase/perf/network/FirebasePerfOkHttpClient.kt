package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Callback

/** Stand-in for Firebase Performance Monitoring's OkHttp wrapper (not served): enqueues the call, measuring nothing. */
object FirebasePerfOkHttpClient {
    @JvmStatic
    fun enqueue(call: Call, callback: Callback) = call.enqueue(callback)
}
