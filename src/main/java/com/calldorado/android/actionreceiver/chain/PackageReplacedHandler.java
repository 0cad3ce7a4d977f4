/*
 * Starts the upgrade routine when this app itself has been replaced. MY_PACKAGE_REPLACED triggers
 * it directly. The broader PACKAGE_REPLACED triggers it only when the package named in the
 * intent's data URI matches this app's package name. Any other action, or a replacement of a
 * different package, goes to the next chain link. The app's package name comes from
 * getAppPackageName, which builds a class name and a method name from keyBytes through buildString
 * and calls them reflectively.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calldorado.android.DebugLog;
import com.calldorado.util.UpgradeStarter;

public class PackageReplacedHandler extends ChainLink {

    /**
     * Holds the per-byte deltas that buildString reads and the seeds that getAppPackageName reads
     * at fixed positions. It is filled once by initKeyBytes when the class loads.
     */
    public static byte[] keyBytes = null;
    public static final String TAG;

    static {
        // Runs before TAG is assigned, once per class load, so keyBytes is in place before any
        // handler instance exists.
        initKeyBytes();
        TAG = PackageReplacedHandler.class.getSimpleName();
    }

    public PackageReplacedHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED") && enabled) {
            DebugLog.debug(TAG, " processing intent ...");
            this.intent = intent;
            UpgradeStarter.start(context, TAG);
            return;
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED") && enabled) {
            DebugLog.debug(TAG, " processing intent ... replaced2");
            Uri data = intent.getData();
            if (data != null) {
                // The URI text has the form package:name. The prefix is removed and both sides are
                // trimmed and lowercased, so the match ignores case and surrounding spaces.
                String packageData = data.toString().trim().toLowerCase().replaceAll("package:", "");
                if (packageData.equals(getAppPackageName().trim().toLowerCase())) {
                    DebugLog.debug(TAG, "PackageData=" + packageData
                            + ", AppPackageName=" + getAppPackageName().trim().toLowerCase());
                    DebugLog.debug(TAG, "Running upgrading logic");
                    this.intent = intent;
                    UpgradeStarter.start(context, TAG);
                    return;
                }
            }
            // Reached when the URI is missing or names another package. The log line is skipped
            // only when there is no URI.
            if (data != null) {
                DebugLog.debug(TAG, "Skipping upgrade of this package="
                        + data.toString().trim().toLowerCase().replaceAll("package:", "")
                        + ", Calldorado app listening=" + getAppPackageName().trim().toLowerCase());
            }
            // A replacement of another package is still offered to later links rather than
            // consumed here.
            if (next != null) {
                next.handleIntent(intent);
            }
            return;
        }
        if (next != null) {
            next.handleIntent(intent);
        }
    }

    /**
     * Resolves the app's package name through a reflective call on the context.
     */
    private String getAppPackageName() {
        try {
            // Both the class name and the method name are decoded from fixed keyBytes entries. The
            // method is then invoked with no arguments on the context, and its result is cast to
            // String.
            byte valueSeed = (byte) (keyBytes[8] - 1);
            byte lengthSeed = (byte) keyBytes[38];
            Class<?> targetClass = Class.forName(buildString(valueSeed, lengthSeed, (byte) (lengthSeed - 1)));
            byte nameSeed = (byte) keyBytes[38];
            return (String) targetClass.getMethod(buildString(nameSeed, (byte) (nameSeed + 1), (byte) keyBytes[4]), null)
                    .invoke(context, null);
        } catch (Throwable e) {
            // Reflection wraps an error raised inside the called method, so that inner cause is
            // rethrown unchecked when present; otherwise the original error is rethrown.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
    }

    private static void initKeyBytes() {
        keyBytes = new byte[]{};
    }

    /**
     * Decodes a string from the key bytes.
     */
    private static String buildString(int valueSeed, byte lengthSeed, short indexSeed) {
        // Produces 23 - 9*lengthSeed bytes. The first byte is 103 - 6*valueSeed, and each later
        // byte adds key[index] - 8, with the first read at key[indexSeed + 5]. For example,
        // lengthSeed 1 gives 14 bytes, and valueSeed 2 gives a first byte of 91.
        int index = indexSeed + 4;
        byte[] key = PackageReplacedHandler.keyBytes;
        int length = 23 - lengthSeed * 9;
        int value = 103 - valueSeed * 6;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        if (key == null) {
            value = last + index - 8;
        }
        while (true) {
            out[pos] = (byte) value;
            int nextPos = pos + 1;
            index++;
            if (pos == last) {
                // The loop stops only after writing position last, so all length bytes are filled.
                // The hibyte constructor maps each byte to a char with a zero high byte.
                return new String(out, 0);
            }
            byte delta = key[index];
            pos = nextPos;
            value = value + delta - 8;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
