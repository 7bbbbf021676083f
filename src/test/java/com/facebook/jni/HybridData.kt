package com.facebook.jni

/**
 * For the tests' React Native host only: fbjni's holder of a native peer (fbjni isn't served here),
 * so that React Native's native maps load on the JVM; with their native methods doing nothing
 * (RnHost.ShadowWritableNativeMap keeps the values), no peer ever exists.
 */
class HybridData
