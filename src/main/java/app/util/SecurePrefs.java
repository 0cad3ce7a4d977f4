/*
 * Wraps an Android SharedPreferences store and prefers an EncryptedPrefs store named
 * "calldorado_sec", falling back to a plain SharedPreferences file of the same name if building
 * the encrypted one throws. On the first construction, a flag in a separate plain preferences file
 * triggers migrateToSecure, which finds a salt that decrypts an existing store and rewrites its
 * entries. Later constructions open a new EncryptedPrefs with a key built by decodeKey from the
 * static tables that initKeys fills. The typed getters read from whichever store is active; if a
 * read throws, they write the default back under that key and return it.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.calldorado.android.DebugLog;
import com.calldorado.util.AppUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class SecurePrefs {

    // flowCounter and flowIndex only steer branches whose outcome never changes
    private static int flowCounter = 1;
    /**
     * decodeKey adds this bias to its length argument, and to any length it reads from the table.
     */
    private static int lengthBias;
    /**
     * Used by decodeKey only when encodedBytes is null; initKeys never sets it, so it stays null.
     */
    private static short[] encodedShorts;
    /**
     * Offset that decodeKey adds to its table index argument before reading.
     */
    private static int encodedIndexBase;
    private static byte[] encodedBytes;
    /**
     * Offset that decodeKey adds to its first-character argument.
     */
    private static int charBase;
    private static final String TAG;
    private static int flowIndex;
    /**
     * Holds the migrated EncryptedPrefs, a new EncryptedPrefs, or the plain fallback file, as the
     * constructor decides.
     */
    private SharedPreferences prefs;
    /**
     * True only when the constructor finished without an exception, whether or not migration took
     * place.
     */
    private boolean isSecure;

    static {
        // initKeys runs before TAG is set, so the tables are ready before any constructor calls
        // decodeKey.
        initKeys();
        TAG = SecurePrefs.class.getSimpleName();
        int i2 = flowCounter + 91;
        flowIndex = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 6 / 0;
        }
    }

    public SecurePrefs(Context context) {
        try {
            // The migration flag is kept in its own plain preferences file, so it can be read
            // before any decryption key is built.
            SharedPreferences sharedPreferences = context.getSharedPreferences("calldorado_migration", Context.MODE_PRIVATE);
            // migrateToSecure sets this flag on both of its normal return paths, so the migration
            // attempt happens at most once per install unless it throws first.
            if (!sharedPreferences.getBoolean("hasMigratedEncryption", false)) {
                DebugLog.e(TAG, "Trying to migrate secure preference");
                prefs = migrateToSecure(context, sharedPreferences);
                // A null result means either no encrypted file existed or no salt candidate
                // decrypted it.
                if (prefs == null) {
                    DebugLog.e(TAG, "Migration, nothing to migrate, restarting cdo");
                } else if (prefs.getBoolean("sdkIsInitialized", false)) {
                    DebugLog.e(TAG, "Migration is successful, using migrated instance");
                } else {
                    DebugLog.e(TAG, "Migration has failed, restarting cdo");
                }
            }
            // This is also the path every construction takes once the migration flag is set.
            if (prefs == null) {
                DebugLog.e(TAG, "Using secure preferences new instance");
                prefs =
                        new EncryptedPrefs(context, decodeKey(
                                View.MeasureSpec.getSize(0) + 1496044233,
                                -37 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                511201390 - Color.green(0),
                                (short) (97 - TextUtils.indexOf("", '0', 0, 0)),
                                (byte) (TextUtils.lastIndexOf("", '0', 0) - 76)).intern(), "calldorado_sec");
            }
            isSecure = true;
        } catch (Exception e) {
            DebugLog.e(TAG, "Using normal preferences");
            prefs = context.getSharedPreferences("calldorado_sec", Context.MODE_PRIVATE);
            isSecure = false;
            e.printStackTrace();
        }
    }

    public final String getString(String key, String defValue) {
        int i2 = flowCounter + 109;
        flowIndex = i2 % 128;
        String string;
        try {
            string = prefs.getString(key, defValue);
        } catch (Exception e) {
            // On a failed read, the default is written back over the stored value with apply, so
            // later reads find a readable entry. getInt, getBoolean, getLong and getFloat follow
            // the same rule.
            prefs.edit().putString(key, defValue).apply();
            e.printStackTrace();
            return defValue;
        }
        int i3 = flowCounter + 73;
        flowIndex = i3 % 128;
        if (i3 % 2 == 0) {
            return string;
        }
        int length = ((Object[]) null).length;
        return string;
    }

    /**
     * The editor comes from the active store, so writes through it are encrypted only when prefs
     * is an EncryptedPrefs.
     */
    public final SharedPreferences.Editor edit() {
        int i2 = flowIndex + 55;
        flowCounter = i2 % 128;
        SharedPreferences.Editor editor;
        if (i2 % 2 != 0) {
            editor = prefs.edit();
        } else {
            editor = prefs.edit();
            int i3 = 26 / 0;
        }
        int i4 = flowCounter + 63;
        flowIndex = i4 % 128;
        return editor;
    }

    public final Map<String, ?> getAll() {
        int i2 = flowCounter + 61;
        flowIndex = i2 % 128;
        Map<String, ?> all;
        if (i2 % 2 != 0) {
            all = prefs.getAll();
            ((SecurePrefs) null).superHashCode();
        } else {
            all = prefs.getAll();
        }
        int i3 = flowIndex + 83;
        flowCounter = i3 % 128;
        if (i3 % 2 != 0) {
            return all;
        }
        int length = ((Object[]) null).length;
        return all;
    }

    public final int getInt(String key, int defValue) {
        int i3 = flowCounter + 69;
        flowIndex = i3 % 128;
        try {
            if (i3 % 2 == 0) {
                return prefs.getInt(key, defValue);
            }
            int value = prefs.getInt(key, defValue);
            int length = ((Object[]) null).length;
            return value;
        } catch (Exception e) {
            prefs.edit().putInt(key, defValue).apply();
            e.printStackTrace();
            return defValue;
        }
    }

    public final boolean contains(String key) {
        int i2 = flowIndex + 73;
        flowCounter = i2 % 128;
        boolean contains = prefs.contains(key);
        int i3 = flowIndex + 61;
        flowCounter = i3 % 128;
        if (i3 % 2 != 0) {
            return contains;
        }
        int length = ((Object[]) null).length;
        return contains;
    }

    public final boolean getBoolean(String key, boolean defValue) {
        int i2 = flowCounter + 93;
        flowIndex = i2 % 128;
        try {
            if (i2 % 2 == 0) {
                return prefs.getBoolean(key, defValue);
            }
            boolean value = prefs.getBoolean(key, defValue);
            ((SecurePrefs) null).superHashCode();
            return value;
        } catch (Exception e) {
            prefs.edit().putBoolean(key, defValue).apply();
            e.printStackTrace();
            return defValue;
        }
    }

    /**
     * Does nothing on the plain fallback store. For an encrypted store it calls the static
     * EncryptedPrefs.reset, which is not passed this instance's prefs.
     */
    public final void clearSecure() {
        int i2 = flowIndex + 11;
        flowCounter = i2 % 128;
        if (i2 % 2 == 0) {
            boolean isEncrypted = prefs instanceof EncryptedPrefs;
            ((SecurePrefs) null).superHashCode();
            if (!isEncrypted) {
                return;
            }
        } else if (!(prefs instanceof EncryptedPrefs)) {
            return;
        }
        int i3 = flowCounter + 109;
        flowIndex = i3 % 128;
        EncryptedPrefs.reset();
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final long getLong(String key, long defValue) {
        int i2 = flowIndex + 99;
        flowCounter = i2 % 128;
        try {
            if (i2 % 2 != 0) {
                return prefs.getLong(key, defValue);
            }
            long value = prefs.getLong(key, defValue);
            int i3 = 90 / 0;
            return value;
        } catch (Exception e) {
            prefs.edit().putLong(key, defValue).apply();
            e.printStackTrace();
            return defValue;
        }
    }

    /**
     * The prefs directory is shared_prefs beside the files dir. For example, /data/data/pkg/files
     * gives /data/data/pkg/shared_prefs/, and then name + ".xml" is deleted. A null context is a no-op, and exceptions are swallowed.
     */
    public static synchronized void deleteSharedPrefs(Context context, String name) {
        int i2 = flowCounter + 107;
        flowIndex = i2 % 128;
        if (context != null) {
            int i3 = flowCounter + 65;
            flowIndex = i3 % 128;
            try {
                if (context.getFilesDir() != null && context.getFilesDir().getPath() != null) {
                    String prefsDir = context.getFilesDir().getParent() + "/shared_prefs/";
                    File file = new File(prefsDir + name + ".xml");
                    if (file.exists()) {
                        // The delete result is only logged, so callers cannot tell whether the
                        // file was removed.
                        boolean delete = file.delete();
                        DebugLog.d(TAG, "Shared pref " + name + " deleted with success = " + delete);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same shared_prefs path as deleteSharedPrefs, and answers false for a null context,
     * a null files dir or path, or any exception.
     */
    private static synchronized boolean sharedPrefsExist(Context context, String name) {
        int i2 = flowIndex + 81;
        flowCounter = i2 % 128;
        try {
            if (i2 % 2 == 0) {
                int i3 = 61 / 0;
            }
            if (context != null && context.getFilesDir() != null) {
                int i4 = flowIndex + 5;
                flowCounter = i4 % 128;
                boolean hasPath;
                if (i4 % 2 == 0) {
                    String path = context.getFilesDir().getPath();
                    int i5 = 25 / 0;
                    hasPath = path != null;
                } else {
                    hasPath = context.getFilesDir().getPath() != null;
                }
                if (hasPath) {
                    String path = context.getFilesDir().getPath();
                    if (path != null) {
                        String prefsDir = new File(path).getParent() + "/shared_prefs/";
                        return new File(prefsDir + name + ".xml").exists();
                    }
                    int i6 = flowCounter + 43;
                    flowIndex = i6 % 128;
                    return false;
                }
            }
            int fallback = flowIndex + 5;
            flowCounter = fallback % 128;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The default is fixed at 0.0f, so a missing key and a failed read both return 0.
     */
    public final float getFloat(String key) {
        int i2 = flowCounter + 53;
        flowIndex = i2 % 128;
        float f;
        try {
            f = prefs.getFloat(key, 0.0f);
        } catch (Exception e) {
            prefs.edit().putFloat(key, 0.0f).apply();
            e.printStackTrace();
            return 0.0f;
        }
        int i3 = flowIndex + 119;
        flowCounter = i3 % 128;
        if (i3 % 2 == 0) {
            ((SecurePrefs) null).superHashCode();
            return f;
        }
        return f;
    }

    /**
     * Returns null when no encrypted file exists, or when no salt candidate makes the
     * sdkIsInitialized marker read true. Otherwise it returns a freshly opened EncryptedPrefs
     * holding the copied entries. Both normal paths set hasMigratedEncryption before returning.
     */
    private static EncryptedPrefs migrateToSecure(Context context, SharedPreferences sharedPreferences) {
        int i2 = 1496044233 - TextUtils.getOffsetAfter("", 0);
        int i3 = -38 - TextUtils.lastIndexOf("", '0', 0);
        int i4 = 511201390 - View.resolveSize(0, 0);
        float length = PointF.length(0.0f, 0.0f);
        EncryptedPrefs migrated = null;
        boolean shouldMigrate = true;
        String key = decodeKey(i2, i3, i4,
                (short) (98 - (length > 0.0f ? 1 : length == 0.0f ? 0 : -1)),
                (byte) (-77 - Drawable.resolveOpacity(0, 0))).intern();
        // Only an existing XML file is opened, so a first install skips every salt test.
        if (sharedPrefsExist(context, "calldorado_sec")) {
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(context, key, "calldorado_sec", true);
            DebugLog.d(TAG, "Sec prefs exist!");
            // If the marker already reads true with the default cipher, no salt search is needed.
            if (!encryptedPrefs.getBoolean("sdkIsInitialized", false)) {
                String salt;
                // Build.getSerial is used only on API 28+ with a target of 28+ and
                // READ_PHONE_STATE granted. Every other case uses
                // Build.SERIAL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    int i5 = flowIndex + 89;
                    flowCounter = i5 % 128;
                    if (AppUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.P) {
                        int i6 = flowCounter + 45;
                        flowIndex = i6 % 128;
                        if (i6 % 2 != 0) {
                            int permission = context.checkSelfPermission("android.permission.READ_PHONE_STATE");
                            int length1 = ((Object[]) null).length;
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                salt = Build.SERIAL;
                            } else {
                                DebugLog.d(TAG, "generateSalt: Generating salt with getSerial().");
                                salt = Build.getSerial();
                            }
                        } else if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                            salt = Build.SERIAL;
                        } else {
                            DebugLog.d(TAG, "generateSalt: Generating salt with getSerial().");
                            salt = Build.getSerial();
                        }
                    } else {
                        salt = Build.SERIAL;
                    }
                } else {
                    salt = Build.SERIAL;
                }
                // Candidates are tried in order: the device serial, then the literal "unknown",
                // then ANDROID_ID. Each initCipher call replaces the previous cipher, and the
                // first candidate under which the marker reads true is kept.
                encryptedPrefs.initCipher(key, salt);
                if (encryptedPrefs.getBoolean("sdkIsInitialized", false)) {
                    DebugLog.d(TAG, "Device serial salt works as salt");
                } else {
                    encryptedPrefs.initCipher(key, "unknown");
                    if (encryptedPrefs.getBoolean("sdkIsInitialized", false)) {
                        DebugLog.d(TAG, "\"unknown\" works as salt");
                    } else {
                        encryptedPrefs.initCipher(key, Settings.Secure.getString(context.getContentResolver(), "android_id"));
                        if (encryptedPrefs.getBoolean("sdkIsInitialized", false)) {
                            DebugLog.d(TAG, "ANDROID_ID works as salt");
                        } else {
                            DebugLog.d(TAG, "New user, not migrating");
                            // Nothing is copied and migrated stays null, but the flag below is
                            // still set, so the search is not repeated.
                            shouldMigrate = false;
                        }
                    }
                }
            } else {
                DebugLog.d(TAG, "Device serial salt works");
            }
            if (shouldMigrate) {
                // Entries are read into a map before the file is cleared, because the
                // clear-and-commit on the next lines wipes them from disk.
                Map<String, ?> allEntries = encryptedPrefs.getAll();
                Set<? extends Map.Entry<String, ?>> entrySet = allEntries.entrySet();
                // An empty store skips the rewrite but is still returned as the migrated instance.
                if (allEntries.size() > 0) {
                    encryptedPrefs.new BatchEditor((byte) 0).clear().commit();
                    // The store is reopened with the last argument false after clearing, and all
                    // values are written through this new instance.
                    encryptedPrefs = new EncryptedPrefs(context, key, "calldorado_sec", false);
                    DebugLog.d(TAG, "Sec prefs contains entries!");
                    EncryptedPrefs.BatchEditor editor = encryptedPrefs.new BatchEditor((byte) 0);
                    // With auto-commit off, every put waits for the single commit after the loop;
                    // auto-commit is then restored for the returned instance.
                    editor.setAutoCommit(false);
                    for (Map.Entry<String, ?> entry : entrySet) {
                        String entryKey = entry.getKey();
                        Object value = entry.getValue();
                        // Only Integer, String, Boolean, Long and Float values are copied; any
                        // other value type, such as a string set, is left out.
                        if (value instanceof Integer) {
                            int i7 = flowCounter + 11;
                            flowIndex = i7 % 128;
                            editor.putInt(entryKey, ((Integer) value).intValue());
                        } else if (value instanceof String) {
                            editor.putString(entryKey, (String) value);
                        } else if (value instanceof Boolean) {
                            int i7 = flowIndex + 65;
                            flowCounter = i7 % 128;
                            editor.putBoolean(entryKey, (Boolean) value);
                        } else if (value instanceof Long) {
                            editor.putLong(entryKey, ((Long) value).longValue());
                        } else if (value instanceof Float) {
                            int i7 = flowCounter + 97;
                            flowIndex = i7 % 128;
                            editor.putFloat(entryKey, ((Float) value).floatValue());
                        }
                    }
                    editor.commit();
                    editor.setAutoCommit(true);
                }
                migrated = encryptedPrefs;
                int i8 = flowIndex + 101;
                flowCounter = i8 % 128;
            }
            // commit is synchronous, so the flag is on disk before the migrated store is handed
            // back.
            sharedPreferences.edit().putBoolean("hasMigratedEncryption", true).commit();
            return migrated;
        }
        sharedPreferences.edit().putBoolean("hasMigratedEncryption", true).commit();
        return null;
    }

    // Builds a string from the encoded table, walking it backwards
    private static String decodeKey(int i2, int i3, int i4, short s, byte b2) {
        // The result's length comes from i3 plus lengthBias. When that sum is -1, the length is
        // instead read from the table at encodedIndexBase plus i4, and the read position starts
        // one further on. The first character is i2 plus charBase. Each later character adds
        // (table entry + s) XOR b2 to the previous character, reading the table backwards. A
        // length of zero or less yields an empty string.
        StringBuilder sb = new StringBuilder();
        int i6 = i3 + lengthBias;
        boolean fromTable;
        if (i6 == -1) {
            fromTable = true;
        } else {
            int i5 = flowIndex + 107;
            flowCounter = i5 % 128;
            fromTable = false;
        }
        if (fromTable) {
            byte[] bArr = encodedBytes;
            if (bArr != null) {
                i6 = (byte) (bArr[encodedIndexBase + i4] + lengthBias);
            } else {
                i6 = (short) (encodedShorts[encodedIndexBase + i4] + lengthBias);
            }
        }
        if (i6 > 0) {
            int i7 = i4 + i6 - 2 + encodedIndexBase + (fromTable ? 1 : 0);
            char c2 = (char) (i2 + charBase);
            sb.append(c2);
            // The loop appends length minus one characters after the first, so the string has
            // exactly the decoded length.
            for (int n = 1; n < i6; n++) {
                byte[] bArr2 = encodedBytes;
                if (bArr2 != null) {
                    c2 += (byte) (bArr2[i7] + s) ^ b2;
                } else {
                    short[] sArr = encodedShorts;
                    c2 += (short) (sArr[i7] + s) ^ b2;
                    int i8 = flowCounter + 25;
                    flowIndex = i8 % 128;
                }
                i7--;
                sb.append(c2);
            }
        }
        String sb2 = sb.toString();
        int i9 = flowIndex + 101;
        flowCounter = i9 % 128;
        return sb2;
    }

    /**
     * Fills the tables decodeKey reads. encodedBytes is non-null after this, so decodeKey always
     * takes its byte branch.
     */
    static void initKeys() {
        charBase = -1496044131;
        encodedIndexBase = -511201390;
        encodedBytes = new byte[] { -1, 86, -20, 68, -34, -25, 68, 76, 83, 81, -15, 91, 64, 29, 79, -33, 31, -1, 83, 78, 0 };
        lengthBias = 58;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
