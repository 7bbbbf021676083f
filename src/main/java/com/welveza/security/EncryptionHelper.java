/*
 * Turns primitives and strings into byte arrays, passes them to a ByteArrayEncrypter, and reverses
 * the step on decryption. Numbers are written with ByteBuffer in its default big-endian order,
 * booleans as a single byte of 1 or 0, and strings as UTF-8. Checked cryptographic exceptions from
 * the encrypter are each wrapped in EncryptionException, so callers handle a single type. A value
 * must be read back with the decryptAs method that matches the encrypt overload used.
 */
package com.welveza.security;

import com.welveza.android.util.StringUtil;
import com.welveza.security.exception.EncryptionException;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptionHelper {

    /**
     * Every call on this helper uses this one encrypter; the helper never copies or purges it.
     */
    private final ByteArrayEncrypter encrypter;

    public EncryptionHelper(ByteArrayEncrypter encrypter) {
        this.encrypter = encrypter;
    }

    public final byte[] encrypt(byte value) throws EncryptionException {
        return encrypt(new byte[] { value });
    }

    public final byte[] encrypt(String value) throws EncryptionException {
        return encrypt(StringUtil.getBytesUtf8(value));
    }

    public final byte[] encrypt(short value) throws EncryptionException {
        // Example: the short 258 becomes the two bytes 0x01 0x02, most significant first.
        return encrypt(ByteBuffer.allocate(2).putShort(value).array());
    }

    public final byte[] encrypt(int value) throws EncryptionException {
        return encrypt(ByteBuffer.allocate(4).putInt(value).array());
    }

    public final byte[] encrypt(long value) throws EncryptionException {
        return encrypt(ByteBuffer.allocate(8).putLong(value).array());
    }

    public final byte[] encrypt(float value) throws EncryptionException {
        return encrypt(ByteBuffer.allocate(4).putFloat(value).array());
    }

    public final byte[] encrypt(double value) throws EncryptionException {
        return encrypt(ByteBuffer.allocate(8).putDouble(value).array());
    }

    public final byte[] encrypt(boolean value) throws EncryptionException {
        return encrypt((byte) (value ? 0x1 : 0x0));
    }

    public final byte[] encrypt(final byte[] value) throws EncryptionException {
        if (value == null) // Can't encrypt a null just like you can't flush a null
        {
            return null;
        }

        try {
            return encrypter.encrypt(value);
        } catch (final InvalidKeyException e) {
            throw new EncryptionException(e);
        } catch (final NoSuchAlgorithmException e) {
            throw new EncryptionException(e);
        } catch (final NoSuchPaddingException e) {
            throw new EncryptionException(e);
        } catch (final IllegalBlockSizeException e) {
            throw new EncryptionException(e);
        } catch (final BadPaddingException e) {
            throw new EncryptionException(e);
        } catch (final InvalidAlgorithmParameterException e) {
            throw new EncryptionException(e);
        } catch (InvalidKeySpecException e) {
            throw new EncryptionException(e);
        } catch (NegativeArraySizeException e) {
            throw new EncryptionException(e);
        }
    }

    public byte[] decrypt(final byte[] value) throws EncryptionException {
        if (value == null) // Can't decrypt a null just as we can't flush a null
        {
            return null;
        }

        try {
            return encrypter.decrypt(value);
        } catch (final InvalidKeyException e) {
            throw new EncryptionException(e);
        } catch (final NoSuchAlgorithmException e) {
            throw new EncryptionException(e);
        } catch (final NoSuchPaddingException e) {
            throw new EncryptionException(e);
        } catch (final IllegalBlockSizeException e) {
            throw new EncryptionException(e);
        } catch (final BadPaddingException e) {
            throw new EncryptionException(e);
        } catch (final InvalidAlgorithmParameterException e) {
            throw new EncryptionException(e);
        } catch (InvalidKeySpecException e) {
            throw new EncryptionException(e);
        } catch (NegativeArraySizeException e) {
            throw new EncryptionException(e);
        }
    }

    public String decryptAsString(byte[] value) throws EncryptionException {
        // The bytes are decoded as UTF-8, matching the encoding used by encrypt(String).
        return StringUtil.utf8StringFromBytes(decrypt(value));
    }

    public byte decryptAsByte(byte[] value) throws EncryptionException {
        // Only the first decrypted byte is read; any further bytes are ignored.
        return decrypt(value)[0];
    }

    public short decryptAsShort(byte[] value) throws EncryptionException {
        // ByteBuffer reads from the start of the decrypted bytes: 2 bytes here, 4 for int and
        // float, 8 for long and double. Fewer bytes throw BufferUnderflowException, which is not
        // wrapped; extra bytes are ignored.
        return ByteBuffer.wrap(decrypt(value)).getShort();
    }

    public int decryptAsInt(byte[] value) throws EncryptionException {
        // Example: encrypt(258) stores 0x00 0x00 0x01 0x02, which getInt reads back as 258.
        return ByteBuffer.wrap(decrypt(value)).getInt();
    }

    public long decryptAsLong(byte[] value) throws EncryptionException {
        return ByteBuffer.wrap(decrypt(value)).getLong();
    }

    public float decryptAsFloat(byte[] value) throws EncryptionException {
        return ByteBuffer.wrap(decrypt(value)).getFloat();
    }

    public double decryptAsDouble(byte[] value) throws EncryptionException {
        return ByteBuffer.wrap(decrypt(value)).getDouble();
    }

    public boolean decryptAsBoolean(byte[] value) throws EncryptionException {
        // Only a first byte of exactly 1 reads as true; 0 or any other value reads as false.
        return decryptAsByte(value) == 0x01;
    }
}
