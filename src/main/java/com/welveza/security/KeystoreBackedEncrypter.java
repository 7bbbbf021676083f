/*
 * Encrypts and decrypts byte arrays with an RSA key pair held in the Android keystore under a
 * given alias. The constructor loads the keystore and generates the pair only when the alias is
 * absent, so later instances with the same alias reuse the same key. Encryption uses the public
 * key from the entry's certificate and decryption uses the private key, both with
 * RSA/ECB/PKCS1Padding. Every call reloads the keystore before reading the entry, and keystore and
 * certificate errors are rethrown as InvalidKeyException to fit the inherited method signatures.
 */
package com.welveza.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import com.welveza.security.exception.EncryptionException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class KeystoreBackedEncrypter extends ByteArrayEncrypter {

    private String alias;
    /**
     * Each loadKeyStore call replaces this field, so every read works on a freshly loaded
     * keystore.
     */
    private KeyStore keyStore = null;

    public KeystoreBackedEncrypter(Context context, String alias) throws EncryptionException {
        try {
            this.alias = alias;

            // hasAlias also loads the keystore into the keyStore field.
            if (!hasAlias()) {
                createKey(context, alias);
            }
        } catch (CertificateException | InvalidAlgorithmParameterException |
                NoSuchAlgorithmException | NoSuchProviderException | IOException | KeyStoreException e) {
            throw new EncryptionException(e);
        }
    }

    private void loadKeyStore() throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded before use, and it takes no input stream, so
        // null is passed.
        keyStore.load(null);
    }

    private boolean hasAlias() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        loadKeyStore();

        return keyStore.containsAlias(alias);
    }

    private void createKey(Context context, String alias) throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException {
        String applicationName = context.getPackageName();

        Calendar timeNow = Calendar.getInstance();
        Calendar timeNowPlusOneYear = Calendar.getInstance();
        // The certificate is valid from now until 30 years later.
        timeNowPlusOneYear.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(String.format("CN=%s, OU=%s", "Android Self Signed Certificate", applicationName)))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(timeNow.getTime())
                .setEndDate(timeNowPlusOneYear.getTime())
                .build();

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        keyPairGenerator.initialize(spec);
        // The returned pair is not kept. The keystore stores it under the alias, and later calls
        // fetch it by that alias.
        keyPairGenerator.generateKeyPair();
    }

    private PrivateKey getPrivateKey2(String alias) throws UnrecoverableEntryException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        loadKeyStore();
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

        return entry.getPrivateKey();
    }

    private Certificate getCertificate2(String alias) throws UnrecoverableEntryException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        loadKeyStore();
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

        return entry.getCertificate();
    }

    @Override
    protected byte[] doEncrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        try {
            Cipher keyStoreCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            Certificate certificate = getCertificate2(alias);
            // Initialising with the certificate uses its public key, so encryption needs no
            // private key access; only the private key decrypts.
            keyStoreCipher.init(Cipher.ENCRYPT_MODE, certificate);

            // RSA encrypts a single block, so data longer than the key size minus the PKCS1
            // padding overhead fails with IllegalBlockSizeException.
            return keyStoreCipher.doFinal(data);
        } catch (KeyStoreException | IOException | CertificateException | UnrecoverableEntryException e) {
            throw new InvalidKeyException(e);
        }
    }

    @Override
    protected byte[] doDecrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        try {
            Cipher keyStoreCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            keyStoreCipher.init(Cipher.DECRYPT_MODE, getPrivateKey2(alias));

            return keyStoreCipher.doFinal(data);
        } catch (UnrecoverableEntryException | KeyStoreException | CertificateException | IOException e) {
            throw new InvalidKeyException(e);
        }
    }

    @Override
    protected void doPurge() {
        // After purge the alias is gone and this instance can no longer find its key. The key pair
        // itself stays in the keystore.
        alias = null;
        keyStore = null;
    }

    /**
     * Removes the key pair for an alias and returns false on any exception. A later constructor
     * call with that alias generates a new pair, so data encrypted under the old pair can no
     * longer be decrypted.
     */
    public static boolean deleteAlias(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(alias);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
