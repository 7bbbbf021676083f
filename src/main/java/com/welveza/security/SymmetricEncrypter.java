package com.welveza.security;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.StringDef;

import com.welveza.security.exception.EncryptionException;
import com.welveza.security.util.EncryptionExtensions;

import charsets.CharsetDefaults;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base for symmetric encrypters whose output is one byte array laid out as MAC, then salt, then
 * IV, then ciphertext. Subclasses supply the cipher, its algorithm name and the IV and key
 * lengths.
 */
public abstract class SymmetricEncrypter<T extends SymmetricEncrypter>
        extends Encrypter<Encrypter.EncryptionResult, Encrypter.DecryptionResult> {

    public static final String BLOCK_MODE_ECB = "ECB";
    public static final String BLOCK_MODE_CBC = "CBC";
    public static final String BLOCK_MODE_CTR = "CTR";
    public static final String BLOCK_MODE_GCM = "GCM";

    public static final String SIGNING_MODE_HMAC_SHA1 = "HmacSHA1";
    public static final String SIGNING_MODE_HMAC_SHA224 = "HmacSHA224";
    public static final String SIGNING_MODE_HMAC_SHA256 = "HmacSHA256";
    public static final String SIGNING_MODE_HMAC_SHA384 = "HmacSHA384";
    public static final String SIGNING_MODE_HMAC_SHA512 = "HmacSHA512";
    @StringDef({
            SIGNING_MODE_HMAC_SHA1,
            SIGNING_MODE_HMAC_SHA224,
            SIGNING_MODE_HMAC_SHA256,
            SIGNING_MODE_HMAC_SHA384,
            SIGNING_MODE_HMAC_SHA512,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SigningMode {

    }

    private byte[] keyBytes;
    private Charset keyCharset;
    private SecretKey secretKey;

    /**
     * The algorithm to use for key derivation, or null if no derivation (not recommended).
     */
    @Nullable
    private String keyDerivationAlgorithm = "PBKDF2WithHmacSHA1";

    /**
     * The number of iterations to use for key derivation, if used.
     */
    private int keyDerivationIterations = 10000;

    /**
     * A static salt to use (not recommended) instead of generating a key derivation salt.
     */
    @Nullable
    private byte[] keySalt;

    /**
     * The length of the salt to generate, if used.
     */
    private int saltLength = -1;

    /**
     * A static IV to use (not recommended) instead of generating an initialization vector.
     */
    @Nullable
    private byte[] iv;

    /**
     * The algorithm to use for message signing, or null if no signing.
     */
    @SigningMode
    @Nullable
    private String signingAlgorithm;

    /**
     * The key to use for message signing, or null if no signing.
     */
    @Nullable
    private Key signingKey;

    public SymmetricEncrypter(@NonNull String key) {
        this(key, CharsetDefaults.DEFAULT_CHARSET);
    }

    public SymmetricEncrypter(@NonNull String key, @NonNull Charset charset) {
        this(key.getBytes(charset), charset);
    }

    public SymmetricEncrypter(@NonNull byte[] keyBytes, @NonNull Charset charset) {
        this.keyBytes = keyBytes;
        this.keyCharset = charset;
        this.secretKey = null;
    }

    public SymmetricEncrypter(SecretKey secretKey) {
        this.secretKey = secretKey;
        this.keyCharset = null;
        this.keyBytes = null;
        // A ready key is used as is, so derivation is turned off. That also makes the generated
        // salt length 0.
        withoutDerivation();
    }

    public abstract Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException;
    public abstract String getAlgorithm();
    public abstract int getIvLength();
    public abstract int getKeyLength();

    public int getSaltGenLength() {
        if (keyDerivationAlgorithm == null) {
            return 0;
        }
        // -1 means no length was set, which gives the 64-byte default. With derivation off this is
        // always 0, so no salt is generated or stored.
        return saltLength == -1 ? 64 : saltLength;
    }

    public T withSigning(@NonNull byte[] signingKeyBytes, @NonNull @SigningMode String signingAlgorithm) {
        // The signing mode becomes the key's algorithm name, which the other overload reads back.
        return withSigning(new SecretKeySpec(signingKeyBytes, signingAlgorithm));
    }

    /**
     * The Mac algorithm is read from the key itself, so the key's algorithm name must be a valid
     * Mac algorithm.
     */
    public T withSigning(@NonNull SecretKey signingKey) {
        this.signingKey = signingKey;
        this.signingAlgorithm = signingKey.getAlgorithm();
        return (T)this;
    }

    /**
     * Configures this encrypter to use a key derivation algorithm to derive the encryption key
     * from the supplied key bytes.
     * @param derivationAlgorithm the algorithm to use, "PBKDF2WithHmacSHA1"
     *                            for example, or null to turn off key derivation.
     * @return this instance
     */
    public T withDerivation(@Nullable String derivationAlgorithm) {
        this.keyDerivationAlgorithm = derivationAlgorithm;
        return (T)this;
    }

    /**
     * @see #withDerivation(String)
     * @return this instance
     */
    public T withoutDerivation() {
        return withDerivation(null);
    }

    /**
     * Sets the derivation iterations to use, where applicable.
     * @param iterations the iterations to use. Should generally be a high number.
     * @return this instance
     */
    public T withDerivationIterations(@Size(min = 1000) int iterations) {
        this.keyDerivationIterations = iterations;
        return (T)this;
    }

    /**
     * Sets a static IV to use for encryption rather than relying on one being generated. Note: static
     * IVs should only be used if required due to data migration.
     * @param iv the IV to use
     * @return this instance
     */
    public T withIv(byte[] iv) {
        this.iv = iv;
        return (T)this;
    }

    /**
     * Sets a static salt to use for encryption rather than relying on one being generated. Note: static
     * salts should only be used if required due to data migration.
     * @param salt the salt to use
     * @return this instance
     */
    public T withDerivationSalt(@NonNull byte[] salt) {
        // A static salt and a generated salt length are mutually exclusive. The -1 sentinel is how
        // an unset length is detected.
        if (saltLength != -1) {
            throw new IllegalStateException("Can only set a salt OR a salt length");
        }
        this.keySalt = salt;
        return (T)this;
    }

    /**
     * Sets the salt length to generate
     * @param saltLength the salt length to use
     * @return this instance
     */
    public T withDerivationSaltLength(int saltLength) {
        if (keySalt != null) {
            throw new IllegalStateException("Can only set a salt OR a salt length");
        }
        this.saltLength = saltLength;
        return (T)this;
    }

    @SuppressWarnings("RedundantThrows")
    public SecretKeySpec getSecretKey(@NonNull byte[] salt) throws EncryptionException {
        // A supplied SecretKey takes precedence over key bytes, and the salt is ignored.
        if (secretKey != null) {
            if (secretKey instanceof SecretKeySpec) {
                return (SecretKeySpec)secretKey;
            } else {
                return new SecretKeySpec(secretKey.getEncoded(), secretKey.getAlgorithm());
            }
        }

        // This is thrown unwrapped, not as EncryptionException.
        if (keyBytes == null || keyBytes.length == 0) {
            throw new IllegalArgumentException("Key not supplied");
        }

        byte[] derivedKey = keyBytes;

        if (keyDerivationAlgorithm != null) {
            try {
                SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(keyDerivationAlgorithm);
                // PBEKeySpec needs a char array, so the key bytes are decoded with the same
                // charset they were encoded with. Bytes that are not valid in that charset are
                // replaced during decoding and do not reach the KDF unchanged.
                KeySpec keySpec = new PBEKeySpec(new String(keyBytes, keyCharset).toCharArray(), salt, keyDerivationIterations, getKeyLength());
                derivedKey = secretKeyFactory.generateSecret(keySpec).getEncoded();
            } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
                throw new EncryptionException(e);
            }
        }

        return new SecretKeySpec(derivedKey, getAlgorithm());
    }

    @Override
    public EncryptionResult encrypt(@NonNull byte[] data) throws EncryptionException {
        try {
            int saltLen = 0;
            byte[] salt = keySalt;
            if (salt == null) {
                saltLen = getSaltGenLength();
                salt = EncryptionExtensions.generateRandomData(saltLen);
            }

            int ivLen = 0;
            byte[] iv = this.iv;
            if (iv == null) {
                ivLen = getIvLength();
                iv = EncryptionExtensions.generateRandomData(ivLen);
            }

            Cipher cipher = getCipher();
            Key key = this.secretKey != null ? this.secretKey : getSecretKey(salt);

            // An empty IV, from a zero IV length with no static IV, initialises the cipher without
            // parameters.
            if (iv.length > 0) {
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            byte[] encData = cipher.doFinal(data);
            int encDataLen = encData.length;

            // Setup signing
            Mac mac = getMac();
            int macLen = mac == null ? 0 : mac.getMacLength();
            byte[] macResult = null;

            if (mac != null) {
                // The MAC covers the bytes that follow it in the payload: generated salt, generated
                // IV and ciphertext, in that order.
                byte[] macInput = new byte[saltLen + ivLen + encDataLen];
                System.arraycopy(salt, 0, macInput, 0, saltLen);
                System.arraycopy(iv, 0, macInput, saltLen, ivLen);
                System.arraycopy(encData, 0, macInput, saltLen + ivLen, encDataLen);
                macResult = mac.doFinal(macInput);
            }

            // Only generated salt and IV are counted and written, so a static salt or IV never
            // appears in the payload and decrypt must be given the same static value. For example,
            // HmacSHA256 (32), the default 64-byte salt, a 16-byte IV and 32 bytes of ciphertext
            // give 144 bytes.
            int payloadSize = macLen + saltLen + ivLen + encDataLen;

            // <MAC><Salt>[IV]<Cipher>
            byte[] payload = new byte[payloadSize];
            int offset = 0;
            if (macLen > 0) {
                System.arraycopy(macResult, 0, payload, offset, macLen);
                offset += macLen;
            }

            if (saltLen > 0) {
                System.arraycopy(salt, 0, payload, offset, saltLen);
                offset += saltLen;
            }

            if (ivLen > 0) {
                System.arraycopy(iv, 0, payload, offset, ivLen);
                offset += ivLen;
            }

            System.arraycopy(encData, 0, payload, offset, encDataLen);

            return new EncryptionResult(payload);

        } catch (IllegalBlockSizeException
                | BadPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | NoSuchPaddingException
                | InvalidAlgorithmParameterException e
        ) {
            throw new EncryptionException(e);
        }
    }

    @Override
    public DecryptionResult decrypt(@NonNull byte[] payload) throws EncryptionException {
        try {
            Mac mac = getMac();
            int macLen = mac == null ? 0 : mac.getMacLength();
            if (mac != null) {
                requirePayloadLength(payload, macLen);
                byte[] macInput = new byte[macLen];
                int cipherTextLength = payload.length - macLen;
                byte[] cipherText = new byte[cipherTextLength];
                System.arraycopy(payload, 0, macInput, 0, macLen);
                System.arraycopy(payload, macLen, cipherText, 0, cipherTextLength);
                // Checks everything after the MAC bytes before any key derivation or decryption,
                // so a payload that fails the check never reaches the cipher.
                byte[] macResult = mac.doFinal(cipherText);

                if (!EncryptionExtensions.equalsTimeConstant(macInput, macResult)) {
                    // Failure to validate MAC
                    throw new InvalidKeyException();
                }
            }

            byte[] salt = keySalt;
            int saltLen = 0;
            if (salt == null) {
                saltLen = getSaltGenLength();
                // Each region is checked before it is copied, so a short payload raises
                // IllegalBlockSizeException rather than an index error.
                requirePayloadLength(payload, macLen + saltLen);
                salt = new byte[saltLen];
                System.arraycopy(payload, macLen, salt, 0, saltLen);
            }

            byte[] iv = this.iv;
            int ivLength = 0;
            if (iv == null) {
                ivLength = getIvLength();
                requirePayloadLength(payload, macLen + saltLen + ivLength);
                iv = new byte[ivLength];
                System.arraycopy(payload, macLen + saltLen, iv, 0, ivLength);
            }
            requirePayloadLength(payload, macLen + saltLen + ivLength);

            Cipher cipher = getCipher();
            Key key = getSecretKey(salt);

            if (iv.length > 0) {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key);
            }

            // Whatever follows the MAC, salt and IV is ciphertext. It may be empty, and doFinal
            // decides whether that is valid.
            byte[] encDataRaw = new byte[payload.length - macLen - saltLen - ivLength];
            System.arraycopy(payload, macLen + saltLen + ivLength, encDataRaw, 0, encDataRaw.length);

            return new DecryptionResult(cipher.doFinal(encDataRaw));

        } catch (InvalidKeyException
                | NoSuchAlgorithmException
                | IllegalBlockSizeException
                | BadPaddingException
                | InvalidAlgorithmParameterException
                | NoSuchPaddingException e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * Ensures the payload holds at least the given number of bytes.
     */
    private static void requirePayloadLength(@NonNull byte[] payload, int length) throws IllegalBlockSizeException {
        // A negative length, from a negative configured salt length or an overflowed sum of
        // offsets, is rejected as well as a payload that is too short.
        if (length < 0 || payload.length < length) {
            throw new IllegalBlockSizeException("Payload too short");
        }
    }

    /**
     * Gets a {@link Mac} instance based on the current configuration if applicable.
     * @return a MAC, or null if signing is not active
     */
    @Nullable
    private Mac getMac() throws NoSuchAlgorithmException, InvalidKeyException {
        if (signingAlgorithm == null) {
            return null;
        }
        // A new Mac is created and initialised per call, so no state carries over between
        // messages.
        Mac mac = Mac.getInstance(signingAlgorithm);
        mac.init(signingKey);
        return mac;
    }

    /**
     * Gets a descriptive string for this instance.
     * @return a descriptor as a string
     */
    @Override
    public String toString() {
        // Locale.ENGLISH keeps the number formatting independent of the device locale. Generated
        // lengths are shown when no static salt or IV is set.
        return String.format(
                Locale.ENGLISH, "KDF: %s (%d), Salt len: %d, IV len: %d, Signing: %s",
                keyDerivationAlgorithm != null ? keyDerivationAlgorithm : "none",
                keyDerivationAlgorithm != null ? keyDerivationIterations : 0,
                keySalt != null ? keySalt.length : getSaltGenLength(),
                iv != null ? iv.length : getIvLength(),
                signingAlgorithm != null ? signingAlgorithm : "none"
        );
    }
}
