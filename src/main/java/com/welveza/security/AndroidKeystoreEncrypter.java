/*
 * Provides the shared machinery for encrypters whose keys live in the Android key store under one
 * alias. encrypt first checks the alias and calls the subclass's createKey if the alias is absent,
 * then wraps doEncrypt's bytes in an EncryptionResult. decrypt only wraps doDecrypt and never
 * creates a key. The static helpers each load a fresh key store instance, and the fluent setters
 * return the subclass type T so calls chain.
 */
package com.welveza.security;

import android.annotation.TargetApi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveza.security.exception.EncryptionException;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * An Encrypter that uses Android Key Store.
 * The key is generated automatically during encryption when the alias does not exist yet.
 */
public abstract class AndroidKeystoreEncrypter<T extends AndroidKeystoreEncrypter> extends Encrypter<Encrypter.EncryptionResult, Encrypter.DecryptionResult> {

    public static final int KEYSTORE_SDK = 18;
    protected static final String PROVIDER = "AndroidKeyStore";

    protected final String alias;
    protected KeyStore keyStore;
    protected boolean userAuthenticationRequired;
    /**
     * Starts at -1 and changes only through withUserValidityDuration; subclasses read it, along
     * with userAuthenticationRequired (false until set), when building key specs.
     */
    protected int userValiditySeconds = -1;

    @TargetApi(18)
    public AndroidKeystoreEncrypter(String alias) throws EncryptionException {
        this.alias = alias;
        this.keyStore = getKeyStore();
    }

    @Nullable
    private static KeyStore getKeyStore() throws EncryptionException {
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            // Loading with a null parameter initialises the provider-backed store; every checked
            // failure is rewrapped as EncryptionException.
            keyStore.load(null);
            return keyStore;
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            throw new EncryptionException(e);
        }
    }

    private static boolean containsAlias(KeyStore keyStore, String alias) {
        try {
            // Yields false for a null store or when the lookup throws, so a failed query looks
            // like a missing alias.
            return keyStore != null && keyStore.containsAlias(alias);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean containsAlias(String alias) {
        try {
            return containsAlias(getKeyStore(), alias);
        } catch (EncryptionException e) {
            return false;
        }
    }

    public static boolean deleteAlias(String alias) {
        try {
            KeyStore keyStore = getKeyStore();
            if (keyStore != null) {
                // Returns true once deleteEntry completes without throwing; any exception,
                // including a failed store load, gives false.
                keyStore.deleteEntry(alias);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public abstract void createKey() throws EncryptionException;

    public abstract byte[] doDecrypt(@NonNull byte[] encrypted) throws EncryptionException;

    public abstract byte[] doEncrypt(@NonNull byte[] raw) throws EncryptionException;

    @Override
    public Encrypter.DecryptionResult decrypt(@NonNull byte[] encrypted) throws EncryptionException {
        return new DecryptionResult(doDecrypt(encrypted));
    }

    @Override
    public final Encrypter.EncryptionResult encrypt(@NonNull byte[] raw) throws EncryptionException {
        // Uses the store loaded at construction; a missing alias triggers key creation before the
        // first encryption.
        if (!containsAlias(keyStore, alias)) {
            createKey();
        }
        return new Encrypter.EncryptionResult(doEncrypt(raw));
    }

    /**
     * Deletes the key stored under this alias.
     */
    public T clear() {
        deleteAlias(alias);
        // An unchecked cast to the subclass type lets chained calls keep the concrete type.
        return (T) this;
    }

    /**
     * Set using user authentication to encrypt data
     */
    public T withUserAuthenticationRequired() {
        this.userAuthenticationRequired = true;
        return (T) this;
    }

    /**
     * @param seconds user authentication validity duration in seconds
     */
    @TargetApi(23)
    public T withUserValidityDuration(int seconds) {
        this.userValiditySeconds = seconds;
        return (T) this;
    }
}
