package com.welveza.security;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Works around the weak seeding of SecureRandom on Android 4.1 to 4.3 (API 16 to 18): the OpenSSL
 * PRNG is seeded from /dev/urandom, and on API 18 and below a /dev/urandom backed SecureRandom
 * provider is put first. On any later release {@link #apply()} changes nothing.
 */
final class PRNGFixes {

    private static final int SDK_FIX_MIN = Build.VERSION_CODES.JELLY_BEAN;
    private static final int SDK_FIX_MAX = Build.VERSION_CODES.JELLY_BEAN_MR2;
    private static final File URANDOM = new File("/dev/urandom");

    private PRNGFixes() {
    }

    /**
     * Applies both fixes where the running release needs them.
     *
     * @throws SecurityException if a fix fails to apply
     */
    static void apply() {
        applyOpenSSLFix();
        installLinuxPRNGSecureRandom();
    }

    private static void applyOpenSSLFix() {
        if (Build.VERSION.SDK_INT < SDK_FIX_MIN || Build.VERSION.SDK_INT > SDK_FIX_MAX) {
            return;
        }
        try {
            Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, (Object) generateSeed());
            int bytesRead = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
                    .invoke(null, URANDOM.getPath(), 1024L);
            if (bytesRead != 1024) {
                throw new IOException("Unexpected number of bytes read from /dev/urandom: " + bytesRead);
            }
        } catch (Exception e) {
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
    }

    private static void installLinuxPRNGSecureRandom() {
        if (Build.VERSION.SDK_INT > SDK_FIX_MAX) {
            return;
        }
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        if (providers == null || providers.length < 1 || !LinuxPRNGSecureRandomProvider.class.equals(providers[0].getClass())) {
            Security.insertProviderAt(new LinuxPRNGSecureRandomProvider(), 1);
        }
        SecureRandom rng = new SecureRandom();
        if (!LinuxPRNGSecureRandomProvider.class.equals(rng.getProvider().getClass())) {
            throw new SecurityException("new SecureRandom() backed by wrong Provider: " + rng.getProvider().getClass());
        }
    }

    /**
     * Process and time dependent bytes mixed into the OpenSSL PRNG with the /dev/urandom bytes.
     */
    private static byte[] generateSeed() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(System.currentTimeMillis());
            out.writeLong(System.nanoTime());
            out.writeInt(Process.myPid());
            out.writeInt(Process.myUid());
            out.writeUTF(Build.FINGERPRINT);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new SecurityException("Failed to generate seed", e);
        }
    }

    private static class LinuxPRNGSecureRandomProvider extends Provider {

        LinuxPRNGSecureRandomProvider() {
            super("LinuxPRNG", 1.0, "A Linux-specific random number provider that uses /dev/urandom");
            put("SecureRandom.SHA1PRNG", LinuxPRNGSecureRandom.class.getName());
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }

    /**
     * Reads from and, for a seed, writes to /dev/urandom. Instantiated by the provider through
     * reflection, so it must stay public with a public constructor.
     */
    public static class LinuxPRNGSecureRandom extends SecureRandomSpi {

        private static final Object lock = new Object();
        private static DataInputStream urandomIn;
        private static OutputStream urandomOut;

        @Override
        protected void engineSetSeed(byte[] bytes) {
            try {
                synchronized (lock) {
                    if (urandomOut == null) {
                        urandomOut = new FileOutputStream(URANDOM);
                    }
                    urandomOut.write(bytes);
                    urandomOut.flush();
                }
            } catch (IOException ignored) {
                // Mixing in a seed is best effort; reading still works without it.
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try {
                synchronized (lock) {
                    if (urandomIn == null) {
                        urandomIn = new DataInputStream(new FileInputStream(URANDOM));
                    }
                    urandomIn.readFully(bytes);
                }
            } catch (IOException e) {
                throw new SecurityException("Failed to read from " + URANDOM, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int size) {
            byte[] seed = new byte[size];
            engineNextBytes(seed);
            return seed;
        }
    }
}
