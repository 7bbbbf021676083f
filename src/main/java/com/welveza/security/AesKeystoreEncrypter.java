/*
 * Encrypts and decrypts with an AES key held in the Android key store and authenticates each
 * message with a second HMAC-SHA256 key, stored under the main alias plus "sig". The base class
 * calls createKey when the alias is missing, then doEncrypt. doEncrypt lets the key store pick a
 * random IV, encrypts with AES/CBC/PKCS7Padding and prefixes the HMAC of IV plus ciphertext.
 * doDecrypt checks that HMAC before decrypting, so altered input never reaches the cipher. clear
 * removes both keys.
 */
package com.welveza.security;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.welveza.core4.graphics.GraphicsCompat;
import com.welveza.security.exception.EncryptionException;
import com.welveza.security.util.EncryptionExtensions;

import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;

/**
 * A simple AES encryption, with the key being stored within the android key store system.
 * A separate key is generated for signing and stored in the same key store; the output is
 * laid out as mac, iv and cipher text.
 */
@TargetApi(23)
public class AesKeystoreEncrypter extends AndroidKeystoreEncrypter<AesKeystoreEncrypter> {

    /**
     * Hides the base class constant of the same name; this class needs API 23 because it builds
     * keys through KeyGenParameterSpec.
     */
    public static final int KEYSTORE_SDK = 23;

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    private static final int IV_LEN = 16;
    private static final String SIGNING_ALGORITHM = "HmacSHA256";
    private int keyLength = 128;

    @VisibleForTesting
    public static String getSignatureAlias(String mainAlias) {
        // For example, alias "notes" gives "notessig".
        return mainAlias + "sig";
    }

    @VisibleForTesting
    public String getSignatureAlias() {
        return getSignatureAlias(alias);
    }

    public AesKeystoreEncrypter(String alias) throws EncryptionException {
        super(alias);
        // This is checked after super has already loaded the key store, so on older devices
        // construction fails with this unchecked exception rather than with EncryptionException.
        if (Build.VERSION.SDK_INT < KEYSTORE_SDK) {
            throw new IllegalStateException("Device not supported");
        }
    }

    private Mac getMac() throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, InvalidKeyException {
        Mac mac = Mac.getInstance(SIGNING_ALGORITHM);
        // If no key exists under the signing alias, getKey yields null.
        mac.init(keyStore.getKey(getSignatureAlias(), null));
        return mac;
    }

    @Override
    public void createKey() throws EncryptionException{
        try {
            final KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            GraphicsCompat.noOpCompat();
            // keyLength is read here, so withKeyLength matters only before the key is first
            // created. Requiring randomized encryption makes the key store refuse caller-supplied
            // IVs, which is why doEncrypt lets the cipher generate one.
            final KeyGenParameterSpec spec = GraphicsCompat.requireRandomizedEncryption(GraphicsCompat.createEncryptionKeyBuilder(alias)
                    .setKeySize(keyLength)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7))
                            .setUserAuthenticationRequired(userAuthenticationRequired)
                            .setUserAuthenticationValidityDurationSeconds(userValiditySeconds)
                            .build();
            keyGenerator.init(spec);
            keyGenerator.generateKey();

            final KeyGenerator signingKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, PROVIDER);
            GraphicsCompat.noOpCompat();
            // The HMAC key is created right after the AES key, under the signing alias, with no
            // user-authentication settings.
            final KeyGenParameterSpec signingSpec = GraphicsCompat.createSigningKeyBuilder(getSignatureAlias()).build();
            signingKeyGenerator.init(signingSpec);
            signingKeyGenerator.generateKey();
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    @Override
    public byte[] doDecrypt(@NonNull byte[] encrypted) throws EncryptionException {
        try {
            Mac mac = getMac();
            int macLen = mac.getMacLength();
            byte[] macBytes = new byte[macLen];
            // Input shorter than the MAC length makes this size negative, and the resulting
            // exception is wrapped like any other.
            byte[] signed = new byte[encrypted.length - macLen];
            System.arraycopy(encrypted, 0, macBytes, 0, macLen);
            System.arraycopy(encrypted, macLen, signed, 0, signed.length);
            // The MAC covers everything after the stored tag, IV included, matching what doEncrypt
            // signed.
            byte[] macBytes2 = mac.doFinal(signed);
            if (!EncryptionExtensions.equalsTimeConstant(macBytes, macBytes2)) {
                // A mismatch is reported as InvalidKeyException, which the catch below wraps in
                // EncryptionException.
                throw new InvalidKeyException();
            }
            byte[] iv = new byte[IV_LEN];
            // The IV sits right after the tag: with HMAC-SHA256 the tag is 32 bytes, so the IV
            // spans offsets 32 to 47.
            System.arraycopy(encrypted, macLen, iv, 0, IV_LEN);

            final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(alias, null), new IvParameterSpec(iv));
            byte[] cipherbytes = new byte[encrypted.length - macLen - IV_LEN];
            System.arraycopy(encrypted, macLen + IV_LEN, cipherbytes, 0, cipherbytes.length);
            return cipher.doFinal(cipherbytes);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    @Override
    public byte[] doEncrypt(@NonNull byte[] raw) throws EncryptionException {
        try {
            final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // No IV is given, so the cipher generates a random one, which is read back with getIV
            // after encryption.
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(alias, null));

            byte[] cipherbytes =  cipher.doFinal(raw);
            byte[] iv = cipher.getIV();
            if (iv.length != IV_LEN) {
                throw new IllegalStateException(String.format(Locale.ENGLISH, "iv len miss-match (%d, %d)", iv.length, IV_LEN));
            }
            byte[] hmacInput = new byte[iv.length + cipherbytes.length];
            System.arraycopy(iv, 0, hmacInput, 0, iv.length);
            System.arraycopy(cipherbytes, 0, hmacInput, iv.length, cipherbytes.length);
            Mac mac = getMac();
            int macLen = mac.getMacLength();
            byte[] macBytes = mac.doFinal(hmacInput);
            // Worked size: 5 plaintext bytes pad to one 16-byte block, so the output is 32 tag +
            // 16 IV + 16 ciphertext = 64 bytes.
            byte[] encrypted = new byte[macLen + iv.length + cipherbytes.length];
            System.arraycopy(macBytes, 0, encrypted, 0, macLen);
            System.arraycopy(iv, 0, encrypted, macLen, IV_LEN);
            System.arraycopy(cipherbytes, 0, encrypted, macLen + IV_LEN, cipherbytes.length);
            return encrypted;
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    @Override
    public AesKeystoreEncrypter clear() {
        // The signing key is removed first, then super.clear deletes the AES key and returns this
        // instance.
        deleteAlias(getSignatureAlias());
        return super.clear();
    }

    public AesKeystoreEncrypter withKeyLength(int keyLength) {
        // Only affects keys that createKey makes afterwards; an existing key keeps its size.
        this.keyLength = keyLength;
        return this;
    }

}
