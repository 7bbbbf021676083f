/*
 * Encrypts and decrypts small byte arrays with an RSA key pair kept in the AndroidKeyStore under
 * the given alias. createKey generates the pair with a self-signed certificate valid for 30 years.
 * Each encrypt or decrypt builds a fresh RSA/ECB/PKCS1Padding cipher from the stored entry, using
 * the certificate's public key to encrypt and the private key to decrypt. Key generation uses the
 * builder from createEncryptionKeyBuilder on SDK 23 and above and KeyPairGeneratorSpec below it,
 * applying the base class's user-authentication settings. Every failure is rethrown as
 * EncryptionException.
 */
package com.welveza.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import androidx.annotation.NonNull;

import com.welveza.core4.graphics.GraphicsCompat;
import com.welveza.security.exception.EncryptionException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * SDK 18 is the same floor at which AppSecretEncrypter's getLevelForSdk first picks level 1, which
 * uses this class.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RsaKeystoreEncrypter extends AndroidKeystoreEncrypter {

    private static final String SUBJECT_ALIAS = "Android Self Signed Certificate";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String BLOCK_MODE = "ECB";
    private static final String PADDING_MODE = "PKCS1Padding";

    private final String alias;
    private final Context context;

    public RsaKeystoreEncrypter(Context context, String alias) throws EncryptionException {
        super(alias);
        this.alias = alias;
        this.context = context;
    }

    @Override
    public void createKey() throws EncryptionException {
        try {
            // Create a start date and end date from now to 30 years from now
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 30);

            // For example, the subject becomes CN=Android Self Signed Certificate,
            // OU=com.example.app.
            String name = String.format("CN=%s, OU=%s", SUBJECT_ALIAS, context.getPackageName());
            X500Principal subject = new X500Principal(name);
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, "AndroidKeyStore");
            if  (Build.VERSION.SDK_INT >= 23) {
                GraphicsCompat.noOpCompat();
                // userAuthenticationRequired and userValiditySeconds come from the base class;
                // only this branch applies a validity duration.
                generator.initialize(GraphicsCompat.createEncryptionKeyBuilder(this.alias)
                                .setBlockModes(BLOCK_MODE)
                                .setEncryptionPaddings(PADDING_MODE)
                                .setCertificateNotBefore(start.getTime())
                                .setCertificateNotAfter(end.getTime())
                                .setCertificateSubject(subject)
                                .setUserAuthenticationRequired(this.userAuthenticationRequired)
                                .setUserAuthenticationValidityDurationSeconds(this.userValiditySeconds)
                                .build()
                );
            } else {
                KeyPairGeneratorSpec.Builder specBuilder = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(subject)
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime());

                if (this.userAuthenticationRequired) {
                    // Below SDK 23, the authentication flag maps to setEncryptionRequired, and no
                    // validity duration is set.
                    specBuilder.setEncryptionRequired();
                }
                generator.initialize(specBuilder.build());
            }
            // The provider stores the generated pair under the alias; the returned KeyPair is not
            // kept.
            generator.generateKeyPair();
        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    private Cipher createCipher(boolean encryptMode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnrecoverableEntryException, KeyStoreException {
        // Locale.ENGLISH keeps the transformation string the same whatever the device locale.
        String transformation = String.format(Locale.ENGLISH, "%s/%s/%s", KEY_ALGORITHM, BLOCK_MODE, PADDING_MODE);
        Cipher cipher = Cipher.getInstance(transformation);

        // Uses a null protection parameter; if the alias holds no private key entry, the cast
        // fails and the caller wraps the error in EncryptionException.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) this.keyStore.getEntry(this.alias, null);

        if (encryptMode) {
            // PKCS#1 v1.5 padding limits the plaintext to the modulus length minus 11 bytes, which
            // a 16-byte AES key fits.
            cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate());
        } else {
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
        }

        return cipher;
    }

    @Override
    public byte[] doEncrypt(@NonNull byte[] plainText) throws EncryptionException {
        try {
            // A new cipher is built for each call, so no cipher state carries over between calls.
            Cipher cipher = this.createCipher(true);
            return cipher.doFinal(plainText);
        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    @Override
    public byte[] doDecrypt(@NonNull byte[] cipherText) throws EncryptionException {
        byte[] decryptedBytes;
        try {
            Cipher cipher = this.createCipher(false);
            decryptedBytes = cipher.doFinal(cipherText);
        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
        return decryptedBytes;
    }
}
