package com.welveza.security.exception;

/** An encryption or decryption step failed; the cause is the underlying JCE or keystore error. */
public class EncryptionException extends Exception {

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
