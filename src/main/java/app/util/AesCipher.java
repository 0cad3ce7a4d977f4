/*
 * Wraps a password-based AES cipher in CBC mode with PKCS5 padding, for one-shot encryption or
 * decryption of byte arrays. create derives a 256-bit key from a passphrase and salt with
 * PBKDF2WithHmacSHA1, obtains the cipher and initialises it in the caller's mode, with an IV when
 * one is given; doFinal then processes a whole input. One key factory is built lazily and shared
 * by every instance. Failures of type Exception are logged and become null or false, while other
 * throwables are rethrown unchanged.
 */
package app.util;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Instances are made through create; each holds its own cipher and key, so one instance should not
 * be used from two threads at once.
 */
public final class AesCipher {

    /**
     * Only its low five bits are used, as the first decode argument for class names.
     */
    public static final int seed;
    /**
     * decode reads this table as running differences, and single entries also serve as decode
     * arguments, so changing any entry changes every name rebuilt from it and breaks the
     * reflective lookups.
     */
    public static final byte[] stringTable;

    static {
        stringTable = new byte[]{114, -106, -55, 87, -1, -31, 11, -33, 64, -63, -25, -17, -1, -14, -5, 55, -47, -28, -8, -25, 3,
                -25, 31, -36, -30, 41, -37, -12, -27, -5, -13, -17, -15, -5, -21, -8, -19, -1, -23, 7, -29, 5, 8, -28,
                -8, -25, 3, -25, -8, -25, 33, -47, -15, -11, 9, -23, 1, -12, -1, -31, 11, -33, 64, -63, -25, -17, -1,
                -14, -5, 55, -31, -48, -17, -2, -7, -23, -21, 31, -45, -15, 3, -21};
        seed = 230;
    }

    /**
     * Key size in bits passed to PBEKeySpec; 256 bits gives a 32-byte AES key.
     */
    private static int keyLength = 256;

    // number of times to loop before generating key: higher numbers give better security
    private static int iterationCount = 128;

    /**
     * Shared by all instances and set only by getKeyFactory; it stays null until a factory has
     * been created successfully.
     */
    private static SecretKeyFactory keyFactory = null;

    private String passphrase = null;

    /**
     * Null when deriveKey failed.
     */
    private SecretKey secretKey = null;

    /**
     * Set by initCipher even when the later init call fails.
     */
    private Cipher cipher = null;

    // Classes and methods are looked up reflectively by names rebuilt from the string table
    private static synchronized SecretKeyFactory getKeyFactory() {
        // The outer try only rethrows non-Exception throwables raised by the inner rethrow; the
        // inner catch turns every Exception into a logged failure.
        try {
            try {
                // A failed attempt leaves the field null, so the next call tries again.
                if (keyFactory == null) {
                    SecretKeyFactory factory;
                    try {
                        Object[] args = {"PBKDF2WithHmacSHA1"};
                        factory = (SecretKeyFactory) Class.forName(decode((byte) (seed & 0x1f), (byte) -stringTable[10], (short) 72))
                                .getMethod(decode((byte) stringTable[20], (byte) stringTable[39], (byte) -stringTable[17]), String.class)
                                .invoke(null, args);
                    } catch (Throwable e) {
                        // Reflective invoke wraps the target's failure, so the cause is rethrown
                        // to log the real error; a throwable without a cause is rethrown as is.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    keyFactory = factory;
                }
            } catch (Exception e) {
                // On failure the method falls through and returns null, which later makes
                // deriveKey fail.
                com.calldorado.android.DebugLog.error("createSecretKeyFactory", e.getLocalizedMessage());
            }
            return keyFactory;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final String getPassphrase() {
        return this.passphrase;
    }

    /**
     * Runs the whole input through the cipher in a single reflective call and returns the output,
     * or null on any Exception. If initialisation failed and the cipher is null, invoking on a
     * null target throws NullPointerException, which is caught here, so the result is null.
     */
    public final byte[] doFinal(byte[] input) {
        try {
            byte[] output;
            try {
                Cipher cipher = this.cipher;
                try {
                    Object[] args = {input};
                    byte classBase = (byte) (seed & 0x1f);
                    byte classLength = (byte) -stringTable[32];
                    Class<?> targetClass = Class.forName(decode(classBase, classLength, (byte) (classLength + 3)));
                    byte methodBase = (byte) (stringTable[56] - 1);
                    byte methodLength = (byte) stringTable[20];
                    output = (byte[]) targetClass.getMethod(decode(methodBase, methodLength, (byte) (methodLength - 3)), byte[].class)
                            .invoke(cipher, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (Exception e) {
                com.calldorado.android.DebugLog.error("execute",
                        new StringBuilder("e= ").append(e.getLocalizedMessage()).toString());
                e.printStackTrace();
                // Callers must check for null, since no exception reaches them.
                output = null;
            }
            return output;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The boolean from initCipher is ignored, so a failed setup still returns an instance whose
     * doFinal yields null.
     */
    public static AesCipher create(String passphrase, byte[] salt, byte[] iv, int mode) {
        AesCipher aesCipher = new AesCipher();
        aesCipher.initCipher(passphrase, salt, iv, mode);
        return aesCipher;
    }

    /**
     * Reinitialises an existing instance's cipher with its stored key in a new mode, so it can be
     * reused without deriving the key again. Errors are logged and swallowed.
     */
    static void initWithIv(AesCipher aesCipher, byte[] iv, int mode) {
        try {
            try {
                // With an IV the three-argument init is used; without one the two-argument form
                // runs.
                if (iv != null) {
                    Cipher cipher = aesCipher.cipher;
                    SecretKey key = aesCipher.secretKey;
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    try {
                        Object[] args = new Object[3];
                        args[2] = ivSpec;
                        args[1] = key;
                        args[0] = mode;
                        byte classBase = (byte) (seed & 0x1f);
                        byte classLength = (byte) -stringTable[32];
                        Class<?> targetClass = Class.forName(decode(classBase, classLength, (byte) (classLength + 3)));
                        byte methodBase = (byte) stringTable[41];
                        byte methodLength = (byte) (methodBase - 5);
                        targetClass.getMethod(decode(methodBase, methodLength, (byte) (methodLength | 0x2c)), int.class, Key.class,
                                AlgorithmParameterSpec.class).invoke(cipher, args);
                        // Returning here keeps control from reaching the two-argument init below.
                        return;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                Cipher cipher = aesCipher.cipher;
                SecretKey key = aesCipher.secretKey;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = mode;
                    byte classBase = (byte) (seed & 0x1f);
                    byte classLength = (byte) -stringTable[32];
                    Class<?> targetClass = Class.forName(decode(classBase, classLength, (byte) (classLength + 3)));
                    byte methodBase = (byte) stringTable[41];
                    byte methodLength = (byte) (methodBase - 5);
                    targetClass.getMethod(decode(methodBase, methodLength, (byte) (methodLength | 0x2c)), int.class, Key.class)
                            .invoke(cipher, args);
                    return;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (Exception e) {
                com.calldorado.android.DebugLog.error("init", e.getLocalizedMessage());
                return;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Runs PBKDF2 over the passphrase and salt with 128 iterations for 256 bits, then wraps the
     * raw key bytes as an AES key. Returns null on failure, including a null passphrase or a
     * missing factory.
     */
    private static SecretKey deriveKey(String passphrase, byte[] salt) {
        try {
            SecretKeySpec keySpec;
            try {
                // toCharArray on a null passphrase throws NullPointerException, which the catch
                // below turns into a null key.
                PBEKeySpec pbeKeySpec = new PBEKeySpec(passphrase.toCharArray(), salt, iterationCount, keyLength);
                SecretKeyFactory factory = getKeyFactory();
                SecretKey key;
                try {
                    Object[] args = {pbeKeySpec};
                    key = (SecretKey) Class.forName(decode((byte) (seed & 0x1f), (byte) -stringTable[10], (short) 72))
                            .getMethod(decode((byte) stringTable[20], (byte) (stringTable[6] - 1), (byte) stringTable[25]), KeySpec.class)
                            .invoke(factory, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The derived key is tagged with the PBKDF2 algorithm, so its encoded bytes are
                // re-wrapped as an AES key for the cipher.
                keySpec = new SecretKeySpec(key.getEncoded(), "AES");
            } catch (Exception e) {
                com.calldorado.android.DebugLog.error("getSecretKey", e.getLocalizedMessage());
                keySpec = null;
            }
            return keySpec;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Stores the passphrase, derives the key, gets the cipher and initialises it; returns true
     * only when every step succeeded.
     */
    private boolean initCipher(String passphrase, byte[] salt, byte[] iv, int mode) {
        try {
            try {
                // Stored first, so getPassphrase returns it even if the later steps fail.
                this.passphrase = passphrase;
                this.secretKey = deriveKey(passphrase, salt);
                Cipher cipher;
                try {
                    Object[] args = {"AES/CBC/PKCS5Padding"};
                    byte classBase = (byte) (seed & 0x1f);
                    byte classLength = (byte) -stringTable[32];
                    cipher = (Cipher) Class.forName(decode(classBase, classLength, (byte) (classLength + 3)))
                            .getMethod(decode((byte) stringTable[20], (byte) stringTable[39], (byte) -stringTable[17]), String.class)
                            .invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Assigned before init, so after an init failure the field holds a cipher that is
                // not initialised.
                this.cipher = cipher;
                if (iv != null) {
                    SecretKey key = this.secretKey;
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    try {
                        Object[] args = new Object[3];
                        args[2] = ivSpec;
                        args[1] = key;
                        args[0] = mode;
                        byte classBase = (byte) (seed & 0x1f);
                        byte classLength = (byte) -stringTable[32];
                        Class<?> targetClass = Class.forName(decode(classBase, classLength, (byte) (classLength + 3)));
                        byte methodBase = (byte) stringTable[41];
                        byte methodLength = (byte) (methodBase - 5);
                        targetClass.getMethod(decode(methodBase, methodLength, (byte) (methodLength | 0x2c)), int.class, Key.class,
                                AlgorithmParameterSpec.class).invoke(cipher, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                } else {
                    SecretKey key = this.secretKey;
                    try {
                        Object[] args = new Object[2];
                        args[1] = key;
                        args[0] = mode;
                        byte classBase = (byte) (seed & 0x1f);
                        byte classLength = (byte) -stringTable[32];
                        Class<?> targetClass = Class.forName(decode(classBase, classLength, (byte) (classLength + 3)));
                        byte methodBase = (byte) stringTable[41];
                        byte methodLength = (byte) (methodBase - 5);
                        targetClass.getMethod(decode(methodBase, methodLength, (byte) (methodLength | 0x2c)), int.class, Key.class)
                                .invoke(cipher, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // Reached only when the cipher was found and initialised without an exception.
                return true;
            } catch (Exception e) {
                com.calldorado.android.DebugLog.error("getCipher", e.getLocalizedMessage());
                return false;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rebuilds a string from the string table, starting at 75 - start
    private static String decode(byte base, byte lengthOffset, short start) {
        // Reading starts one past this index, because index is incremented before each table read.
        int index = 75 - start;
        byte[] table = AesCipher.stringTable;
        // The result has lengthOffset + 4 bytes; for example, lengthOffset 2 gives six bytes.
        int length = lengthOffset + 4;
        // The first byte is base + 100 when the table is present.
        int value = base + 100;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            value = index + -value - 10;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            // Each byte after the first is the previous one minus the next table entry minus 10;
            // for example, a previous byte of 100 and an entry of -15 give 100 + 15 - 10 = 105.
            chars[pos] = (byte) value;
            if (pos == last) {
                // The hibyte form of the String constructor maps each byte to a char with a zero
                // high byte.
                return new String(chars, 0);
            }
            pos++;
            value = value + -table[index] - 10;
        }
    }

    // Throws a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable leave a method that does not declare it; the
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
        // the path end.
        throw (T) thrown;
    }
}
