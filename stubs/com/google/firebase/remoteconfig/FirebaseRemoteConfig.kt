package com.google.firebase.remoteconfig

/**
 * Stand-in for Firebase Remote Config (firebase-config is not served here): the one shared instance
 * that the players are handed; the app reads no value from it yet.
 */
class FirebaseRemoteConfig private constructor() {
    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
