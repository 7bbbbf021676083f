package com.welveza.security;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.welveza.security.exception.EncryptionException;
import com.welveza.security.util.Base64Flags;
import com.welveza.security.util.EncryptionExtensions;

import charsets.CharsetDefaults;

import java.nio.charset.Charset;

/**
 * Subclasses implement only the byte[] encrypt and decrypt. The String, Base64 and hex overloads
 * convert their input and delegate to them.
 */
public abstract class Encrypter<E extends Encrypter.EncryptionResult, D extends Encrypter.DecryptionResult> {

    public static class EncryptionResult {
        @NonNull
        private final byte[] cipherText;

        public EncryptionResult(@NonNull byte[] cipherText) {
            // Keeps the array as given, so later changes by the caller show in every as* result.
            this.cipherText = cipherText;
        }

        /**
         * Default flags
         */
        @NonNull
        public byte[] asBytesBase64() {
            return asBytesBase64(Encrypter.BASE_64_DEFAULT_FLAGS);
        }

        /**
         * Default variant
         */
        @NonNull
        public String asHex() {
            return asHex(false);
        }

        /**
         * Default flags
         */
        @NonNull
        public String asString() {
            return asString(Encrypter.BASE_64_DEFAULT_FLAGS);
        }

        @NonNull
        public byte[] asBytesBase64(@Base64Flags int flags) {
            return Base64.encode(cipherText, flags);
        }

        @NonNull
        public String asHex(boolean uppercase) {
            return EncryptionExtensions.toHex(cipherText, uppercase);
        }

        @NonNull
        public String asString(@Base64Flags int flags) {
            return Base64.encodeToString(cipherText, flags);
        }

        @NonNull
        public byte[] asBytes() {
            // Returns the internal array itself, not a copy.
            return cipherText;
        }
    }

    public static class DecryptionResult {
        @NonNull
        private final byte[] plainText;

        public DecryptionResult(@NonNull byte[] plainText) {
            this.plainText = plainText;
        }

        @NonNull
        public String asString() {
            // Bytes that are invalid UTF-8 are replaced, not rejected.
            return asString(CharsetDefaults.UTF_8);
        }

        @NonNull
        public String asString(@NonNull Charset charset) {
            return new String(plainText, charset);
        }

        @NonNull
        public byte[] asBytes() {
            return plainText;
        }
    }

    /**
     * No line breaks and no trailing '='. For example, 16 bytes encode to 22 characters instead of
     * 24.
     */
    @Base64Flags
    public static final int BASE_64_DEFAULT_FLAGS = Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * Uses {@link CharsetDefaults#UTF_8} to encode string to bytes.
     */
    public E encrypt(@NonNull String plainText) throws EncryptionException {
        // Strings are always encoded as UTF-8 here.
        return this.encrypt(plainText, CharsetDefaults.UTF_8);
    }

    /**
     * Base64 decodes the string using {@link #BASE_64_DEFAULT_FLAGS} flags, then decrypts.
     */
    public D decrypt(@NonNull String cipherTextBase64) throws EncryptionException {
        return this.decrypt(cipherTextBase64, BASE_64_DEFAULT_FLAGS);
    }

    /**
     * Base64 decodes the byte array using {@link #BASE_64_DEFAULT_FLAGS} flags, then decrypts.
     */
    public D decryptBase64(@NonNull byte[] cipherTextBase64) throws EncryptionException {
        return this.decryptBase64(cipherTextBase64, BASE_64_DEFAULT_FLAGS);
    }

    /**
     * First converts from a hex string to byte[], then decrypts.
     */
    public D decryptHex(@NonNull String cipherTextHex) throws EncryptionException {
        return this.decrypt(EncryptionExtensions.hexToBytes(cipherTextHex));
    }

    /**
     * Base64 decodes the string using the given flags, then decrypts.
     *
     * @param cipherTextBase64 Text encoded as a byte array in Base64
     * @param flags Base64 flags used for decoding
     * @return Decrypted result
     * @throws EncryptionException Something went wrong
     */
    public D decrypt(@NonNull String cipherTextBase64, @Base64Flags int flags) throws EncryptionException {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException before decrypt runs,
        // so it is not an EncryptionException.
        return this.decrypt(Base64.decode(cipherTextBase64, flags));
    }

    /**
     * Base64 decodes the byte array using the given flags, then decrypts.
     *
     * @param cipherTextBase64 cipher text encoded as a byte array in Base64
     * @param flags Base64 flags used for decoding
     * @return Decrypted result
     * @throws EncryptionException Something went wrong
     */
    public D decryptBase64(@NonNull byte[] cipherTextBase64, @Base64Flags int flags) throws EncryptionException {
        return this.decrypt(Base64.decode(cipherTextBase64, flags));
    }

    /**
     * @param plainText Message to be encrypted
     * @return Encryption result
     * @throws EncryptionException Something went wrong
     */
    public abstract E encrypt(@NonNull byte[] plainText) throws EncryptionException;

    /**
     * @param charset Charset to use for converting string to byte[] for encrypting.
     */
    public E encrypt(@NonNull String plainText, @NonNull Charset charset) throws EncryptionException {
        return this.encrypt(plainText.getBytes(charset));
    }

    /**
     * @param cipherText Message to be decrypted
     * @return Decrypted result
     * @throws EncryptionException Something went wrong
     */
    public abstract D decrypt(@NonNull byte[] cipherText) throws EncryptionException;
}
