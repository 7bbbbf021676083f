package com.welveza.security.exception;

/** The device offers no algorithm or key store that the encrypter needs. */
public class EncryptionUnsupported extends EncryptionException {

    public EncryptionUnsupported(String message) {
        super(message);
    }

    public EncryptionUnsupported(Throwable cause) {
        super(cause);
    }
}
