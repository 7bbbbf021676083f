package com.google.firebase.iid

import android.content.Context
import com.google.firebase.FirebaseApp

/**
 * Plays Firebase's part before a token refresh (Play services' registration can't be had here):
 * keeps a new token for the default app where FirebaseInstanceId reads it.
 */
object NewToken {
    fun save(context: Context, token: String) {
        val metadata = Metadata(context)
        Store(context).saveToken("", Metadata.getDefaultSenderId(FirebaseApp.getInstance()), "*", token, metadata.appVersionCode)
    }
}
