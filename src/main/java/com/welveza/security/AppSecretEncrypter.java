/*
 * Keeps one random AES data key per app in SharedPreferences, wrapped by a key encrypter picked by
 * a numeric level (0 fallback with a stored UUID password, 1 RSA keystore, 2 AES keystore), and
 * sends every encrypt and decrypt call through an AesEncrypter built from that key and a stored
 * IV. Each constructor runs initEncrypter once. It picks a starting level from the SDK and the
 * FallbackOption, then either unwraps the stored key with the last recorded level or generates a
 * new key, stepping the level down when wrapping fails. All preference entries share a
 * package-derived prefix with short suffixes.
 */
package com.welveza.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.welveza.security.exception.EncryptionException;
import com.welveza.security.exception.EncryptionUnsupported;
import com.welveza.security.util.EncryptionExtensions;

import charsets.CharsetDefaults;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AppSecretEncrypter extends Encrypter<Encrypter.EncryptionResult, Encrypter.DecryptionResult> {

    /**
     * Read only in initEncrypter: FORCE makes the starting level 0, DISALLOW makes any level-0
     * attempt throw, and ALLOW applies neither rule.
     */
    public enum FallbackOption {
        /**
         * Always use the fallback encrypter.
         */
        FORCE,
        /**
         * Default E/D chosen based on SDK, fallback only applicable for low SDKs.
         */
        ALLOW,
        /**
         * For low SDKs, throw {@link EncryptionUnsupported} error.
         */
        DISALLOW
    }

    private final AesEncrypter delegate;
    /**
     * Set at the end of initEncrypter from the level the data key ends up wrapped with; it is true
     * for levels 1 and 2.
     */
    private boolean isKeystoreBacked;

    public AppSecretEncrypter(Context context, SharedPreferences preferenceStore, FallbackOption fallbackOption) throws EncryptionException {
        // Uses the device SDK level; the test constructor below injects one so level choice can be
        // exercised on any device.
        delegate = this.initEncrypter(context, preferenceStore, fallbackOption, Build.VERSION.SDK_INT);
    }

    @VisibleForTesting
    public AppSecretEncrypter(Context context, SharedPreferences preferenceStore, FallbackOption fallbackOption, int sdkInt) throws EncryptionException {
        delegate = this.initEncrypter(context, preferenceStore, fallbackOption, sdkInt);
    }

    public boolean isKeystoreBacked() {
        return isKeystoreBacked;
    }

    @Override
    public Encrypter.EncryptionResult encrypt(@NonNull byte[] plainText) throws EncryptionException {
        return delegate.encrypt(plainText);
    }

    @Override
    public Encrypter.DecryptionResult decrypt(@NonNull byte[] cipherText) throws EncryptionException {
        return delegate.decrypt(cipherText);
    }

    @SuppressLint("CommitPrefEdits")
    private AesEncrypter initEncrypter(Context context, SharedPreferences preferenceStore, FallbackOption fallbackOption, int sdkInt) throws EncryptionException {
        PRNGFixes.apply();
        // FORCE sets getLevelForSdk's flag and gives level 0; otherwise, for example, SDK 21
        // starts at level 1 and SDK 26 at level 2.
        int startingLevel = this.getLevelForSdk(sdkInt, fallbackOption == FallbackOption.FORCE);
        return initEncrypter(context, preferenceStore, fallbackOption, startingLevel, sdkInt);
    }

    @SuppressLint("CommitPrefEdits")
    private AesEncrypter initEncrypter(Context context, SharedPreferences preferenceStore, FallbackOption fallbackOption, int level, int currentSdk) throws EncryptionException {
        // Checked on every recursive call, so a DISALLOW run that steps down after failures ends
        // here instead of using the fallback.
        if (level == 0 && fallbackOption == FallbackOption.DISALLOW) {
            throw new EncryptionUnsupported("Use of FallbackEncrypter not allowed");
        }

        final boolean forcingFallback = fallbackOption == FallbackOption.FORCE;
        final String packageName = context.getPackageName();
        final String keyName = getKeyName(packageName);

        // reset removes only the key, IV and fallback-required entries, so the level, SDK and
        // force records outlive a reset.
        final String levelKey = keyName + "el";
        final String fbRequiredKey = keyName + "fr";
        final String ivKey = keyName + "iv";
        final String prevSdkKey = keyName + "sdk";
        final String prevForceKey = keyName + "fd";

        final String keyString = preferenceStore.getString(keyName, null);
        // Tracks the level the key is actually wrapped with, which can differ from the requested
        // level and decides isKeystoreBacked.
        int storedLevel = level;
        final SecretKey secretKey;
        final byte[] ivData;

        if (keyString != null && !"".equals(keyString)) { //If existing
            int prevLevel = preferenceStore.getInt(levelKey, -1); //Figure out what last encryption level was used
            boolean fallbackRequired = preferenceStore.getBoolean(fbRequiredKey, false);
            // A stored key with no level record gets level 0 if the fallback-required flag is set
            // or the keystore lacks the alias. Otherwise it gets the SDK level capped at 1, so
            // such a key is never read as AES-keystore wrapped.
            if (prevLevel == -1) { //No level saved yet
                boolean requiresPrevDrop = fallbackRequired || !AndroidKeystoreEncrypter.containsAlias(keyName);
                prevLevel = Math.min(1, getLevelForSdk(currentSdk, requiresPrevDrop));
            }

            storedLevel = prevLevel;
            KeyEncrypter prevCipher = null;
            SecretKey prevSecretKey;
            try {
                prevCipher = this.getEncrypter(context, preferenceStore, prevLevel); //Decrypt using last saved level
                byte[] keyData = prevCipher.decrypt(keyString).asBytes();
                prevSecretKey = new SecretKeySpec(keyData, "AES");
                // The IV is read with the same no-wrap, no-padding Base64 flags the new-key branch
                // writes it with.
                byte[] ivBytes = Base64.decode(preferenceStore.getString(ivKey, null), Base64.NO_WRAP | Base64.NO_PADDING);
                secretKey = prevSecretKey;
                ivData = ivBytes;
            } catch (Exception ex) { //Clear the stored key data if anything fails
                this.reset(preferenceStore, keyName, ivKey, fbRequiredKey);
                if (prevCipher != null) {
                    prevCipher.clear();
                }
                if (ex instanceof EncryptionException) {
                    throw (EncryptionException) ex;
                } else {
                    throw new EncryptionException(ex);
                }
            }

            if (!forcingFallback) { //Save if staying secure
                int prevRecordSdk = preferenceStore.getInt(prevSdkKey, -1);
                boolean prevForce = preferenceStore.getBoolean(prevForceKey, false);
                boolean upgraded = level > prevLevel;

                //Re-save with the higher level if the SDK or the forced fallback has changed
                if (upgraded && (currentSdk != prevRecordSdk || forcingFallback != prevForce)) {
                    SharedPreferences.Editor editor = preferenceStore.edit();
                    try {
                        // KeystoreKeyEncrypter.encrypt clears its keystore state before wrapping,
                        // so the stored string must be overwritten in the same edit.
                        KeyEncrypter newEncrypter = this.getEncrypter(context, preferenceStore, level);
                        String newSecretBase64 = newEncrypter.encrypt(prevSecretKey.getEncoded()).asString();
                        editor.putString(keyName, newSecretBase64);
                        editor.putInt(levelKey, level);
                        storedLevel = level;
                    } catch (EncryptionException ignored) {
                        //Re-wrap with the previous level, as its key may have been cleared
                        try {
                            // Wraps again with the previous level's encrypter, so the stored key
                            // can still be unwrapped after a failed upgrade attempt.
                            editor.putString(keyName, prevCipher.encrypt(prevSecretKey.getEncoded()).asString());
                            editor.putInt(levelKey, prevLevel);
                        } catch (EncryptionException alsoIgnored) {
                            //Do nothing
                        }
                    } finally {
                        // The SDK is recorded even when both wraps fail, so the upgrade is not
                        // retried until the SDK or force record changes. commit writes
                        // synchronously before the key is used.
                        editor.putInt(prevSdkKey, currentSdk); //Remember current sdk
                        editor.commit();
                    }
                }
            }

        } else { //New E/D set up
            try {
                KeyGenerator keyGen;
                try {
                    keyGen = KeyGenerator.getInstance("AES");
                } catch (NoSuchAlgorithmException e) {
                    throw new EncryptionUnsupported(e);
                }
                // The 128-bit data key and the 16-byte IV are stored once and reused for every
                // AesEncrypter call through withIv.
                keyGen.init(128);
                SecretKey randKey = keyGen.generateKey();
                byte[] ivBytes = EncryptionExtensions.generateRandomData(16); //128 bits
                KeyEncrypter encrypter = this.getEncrypter(context, preferenceStore, level);

                String keystoreEncrypted = encrypter.encrypt(randKey.getEncoded()).asString();
                String keyBase64 = Base64.encodeToString(ivBytes, Base64.NO_WRAP | Base64.NO_PADDING);

                SharedPreferences.Editor editor = preferenceStore.edit();
                editor.putString(keyName, keystoreEncrypted);
                editor.putString(ivKey, keyBase64);
                editor.putInt(levelKey, level); //Remember level used
                editor.putInt(prevSdkKey, currentSdk); //Remember current sdk
                editor.putBoolean(prevForceKey, forcingFallback); //Remember include forcing fallback
                // apply writes asynchronously, unlike the commit calls on the other paths.
                editor.apply();

                secretKey = randKey;
                ivData = ivBytes;
            } catch (EncryptionException ex) {
                if (level > 0) { //Try again with a lower level
                    // A wrapping failure retries one level lower, for example 2 then 1 then 0.
                    // With DISALLOW, the level-0 retry throws EncryptionUnsupported at the top
                    // instead.
                    return initEncrypter(context, preferenceStore, fallbackOption, level - 1, currentSdk);
                } else {
                    throw ex;
                }
            }
        }

        isKeystoreBacked = storedLevel > 0;
        return new AesEncrypter(secretKey).withIv(ivData);
    }

    /**
     * Maps a level to the wrapper for the data key, with the package-derived key name serving as
     * keystore alias or preference prefix. Levels outside 0–2 throw IllegalArgumentException,
     * which the unwrap path turns into EncryptionException.
     */
    private KeyEncrypter getEncrypter(Context context, SharedPreferences preferenceStore, int level) throws EncryptionException {
        String packageName = context.getPackageName();
        String keyName = getKeyName(packageName);
        switch (level) {
            case 0:
                return new FallbackEncrypter(preferenceStore, keyName);
            case 1:
                return new KeystoreKeyEncrypter(preferenceStore, keyName, new RsaKeystoreEncrypter(context, keyName));
            case 2:
                return new KeystoreKeyEncrypter(preferenceStore, keyName, new AesKeystoreEncrypter(keyName));
            default:
                throw new IllegalArgumentException("Not implemented: " + String.valueOf(level));
        }
    }

    /**
     * SDK 23 and above gives 2, SDK 18–22 gives 1, and below 18 gives 0; a true flag gives 0
     * whatever the SDK.
     */
    private int getLevelForSdk(int sdkInt, boolean prevAttemptFailed) {
        int startingLevel;
        if (prevAttemptFailed) {
            startingLevel = 0;
        } else if (sdkInt >= 23) {
            startingLevel = 2;
        } else if (sdkInt >= 18) {
            startingLevel = 1;
        } else {
            startingLevel = 0;
        }
        return startingLevel;
    }

    @SuppressLint("CommitPrefEdits")
    public void reset(SharedPreferences preferenceStore, String keyName, String ivKey, String fbRequiredKey) {
        SharedPreferences.Editor editor = preferenceStore.edit();
        editor.remove(keyName);
        editor.remove(fbRequiredKey);
        editor.remove(ivKey);
        editor.commit();
    }

    @VisibleForTesting
    public static String getKeyName(String packageName) {
        return Base64.encodeToString(packageName.getBytes(CharsetDefaults.UTF_8), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Wraps and unwraps the raw AES key bytes; clear is called after a failed unwrap to drop
     * whatever secret the wrapper holds.
     */
    public static abstract class KeyEncrypter extends Encrypter<EncryptionResult, DecryptionResult> {
        protected final String keyName;
        protected final SharedPreferences preferenceStore;

        public KeyEncrypter(SharedPreferences preferenceStore, String keyName) throws EncryptionException {
            super();
            this.preferenceStore = preferenceStore;
            this.keyName = keyName;
        }

        public abstract void clear();
    }

    public static class KeystoreKeyEncrypter extends KeyEncrypter {

        private final AndroidKeystoreEncrypter<?> delegate;

        public KeystoreKeyEncrypter(SharedPreferences preferenceStore, String keyName, AndroidKeystoreEncrypter<?> delegate) throws EncryptionException {
            super(preferenceStore, keyName);
            this.delegate = delegate;
        }

        @Override
        public void clear() {
            this.delegate.clear();
        }

        @Override
        public EncryptionResult encrypt(@NonNull byte[] plainText) throws EncryptionException {
            // Clears the delegate before each wrap, which is why every caller of encrypt stores
            // the new result straight away.
            this.clear();
            return delegate.encrypt(plainText);
        }

        @Override
        public DecryptionResult decrypt(@NonNull byte[] cipherText) throws EncryptionException {
            return delegate.decrypt(cipherText);
        }
    }

    public static class FallbackEncrypter extends KeyEncrypter {

        public FallbackEncrypter(SharedPreferences preferenceStore, String keyName) throws EncryptionException {
            super(preferenceStore, keyName);
        }

        private String getPrefName() {
            // The wrapping password lives beside the wrapped key, under the same prefix with the
            // suffix fb.
            return keyName + "fb";
        }

        @Override
        public void clear() {
            this.preferenceStore.edit().remove(this.getPrefName()).commit();
        }

        @Override
        public EncryptionResult encrypt(@NonNull byte[] plainText) throws EncryptionException {
            // Each wrap creates a new random UUID password and commits it before encrypting, so
            // only the most recent wrap can be decrypted.
            String key = UUID.randomUUID().toString();
            this.preferenceStore.edit().putString(this.getPrefName(), key).commit();
            return this.createEncrypter(key).encrypt(plainText);
        }

        @Override
        public DecryptionResult decrypt(@NonNull byte[] cipherText) throws EncryptionException {
            String fallbackKey = this.preferenceStore.getString(getPrefName(), null);
            return this.createEncrypter(fallbackKey).decrypt(cipherText);
        }

        /**
         * A 256-bit key is derived from the UUID with an 8-byte salt and 1000 iterations. These
         * values must stay fixed or existing wrapped keys stop decrypting.
         */
        private AesEncrypter createEncrypter(String fallbackKey) {
            return new AesEncrypter(fallbackKey)
                    .withKeyLength(256)
                    .withDerivationSaltLength(8)
                    .withDerivationIterations(1000);
        }
    }
}
