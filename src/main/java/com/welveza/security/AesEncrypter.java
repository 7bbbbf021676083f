/*
 * Configures an AES cipher for the SymmetricEncrypter base by holding the block mode, padding and
 * key length and turning them into a transformation string. The with-methods mutate this instance
 * and return it, so settings are chained before the cipher is requested. getCipher builds a fresh
 * Cipher from the current values on each call. The defaults give AES/CBC/PKCS7Padding with a
 * 128-bit key.
 */
package com.welveza.security;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * A simple AES encryption wrap.
 */
public class AesEncrypter extends SymmetricEncrypter<AesEncrypter> {

    public static final String ALGORITHM = "AES";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({})
    public @interface BlockMode {}
    protected String blockMode = "CBC";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PADDING_MODE_PKCS, PADDING_MODE_NONE})
    public @interface PaddingMode {}
    public static final String PADDING_MODE_PKCS = "PKCS7Padding";
    public static final String PADDING_MODE_NONE = "NoPadding";
    protected String paddingMode = PADDING_MODE_PKCS;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({KEY_LENGTH_128, KEY_LENGTH_192, KEY_LENGTH_256})
    public @interface KeyLength {}
    public static final int KEY_LENGTH_128 = 128;
    public static final int KEY_LENGTH_192 = 192;
    public static final int KEY_LENGTH_256 = 256;
    protected int keyLength = KEY_LENGTH_128;

    public AesEncrypter(@NonNull byte[] key, @NonNull Charset charset) {
        super(key, charset);
    }

    public AesEncrypter(SecretKey key) {
        super(key);
    }

    public AesEncrypter(@NonNull String key) {
        super(key);
    }

    public AesEncrypter(@NonNull String key, @NonNull Charset charset) {
        super(key, charset);
    }

    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    public Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // With the defaults this requests "AES/CBC/PKCS7Padding"; an unknown mode or padding
        // surfaces as NoSuchAlgorithmException or NoSuchPaddingException from the provider.
        return Cipher.getInstance(String.format(Locale.ENGLISH, "%s/%s/%s", getAlgorithm(), blockMode, paddingMode));
    }

    @Override
    public int getKeyLength() {
        return keyLength;
    }

    @Override
    public int getIvLength() {
        // ECB uses no IV, so its length is zero; every other mode gets 16 bytes, the AES block
        // size.
        if ("ECB".equals(blockMode)) {
            return 0;
        } else {
            return 16;
        }
    }

    public AesEncrypter withKeyLength(@KeyLength int keyLength) {
        this.keyLength = keyLength;
        return this;
    }

    public AesEncrypter withBlockMode(@BlockMode String blockMode) {
        this.blockMode = blockMode;
        // Choosing GCM also switches padding to NoPadding, so a withPadding call must come after
        // withBlockMode to override it.
        if ("GCM".equals(blockMode)) {
            return withPadding(PADDING_MODE_NONE);
        }
        return this;
    }

    public AesEncrypter withPadding(@PaddingMode String mode) {
        this.paddingMode = mode;
        return this;
    }

    @Override
    public String toString() {
        // With the defaults this prints "AES-128/CBC/PKCS7Padding, " followed by the base class
        // description.
        return String.format(Locale.ENGLISH, "%s-%d/%s/%s, %s", getAlgorithm(), keyLength, blockMode, paddingMode, super.toString());
    }

}
