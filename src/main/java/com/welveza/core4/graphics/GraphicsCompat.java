/*
 * Collects thin static wrappers over platform calls for permissions, colors, audio devices,
 * playback parameters and keystore key specs, each making one direct call so callers go through a
 * single place.
 */
package com.welveza.core4.graphics;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.ColorRes;

public final class GraphicsCompat {

    /**
     * Returns the platform result, PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, for the
     * calling app's media-location permission.
     */
    public static int checkMediaLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    public static int getColorCompat(Resources r, @ColorRes int id) {
        // Passing a null theme resolves the color without theme attributes.
        return r.getColor(id, null);
    }

    public static void noOpCompat() {
        // Intentionally empty.
    }

    public static PlaybackParams createPlaybackParams() {
        return new PlaybackParams();
    }

    public static KeyGenParameterSpec.Builder createSigningKeyBuilder(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN);
    }

    public static KeyGenParameterSpec.Builder createEncryptionKeyBuilder(String alias) {
        // One builder allows both purposes, so the same key both encrypts and decrypts.
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }

    public static KeyGenParameterSpec.Builder requireRandomizedEncryption(KeyGenParameterSpec.Builder builder) {
        return builder.setRandomizedEncryptionRequired(true);
    }

    public static AudioDeviceInfo[] getOutputDevices(AudioManager audioManager) {
        // Asks only for output devices, so input devices are left out.
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    }
}
