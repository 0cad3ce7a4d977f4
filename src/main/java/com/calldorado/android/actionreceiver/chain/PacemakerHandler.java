package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import app.util.AesCipher;
import app.util.CharMath;
import app.util.ConfigStore;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.data.PackageEntry;
import com.calldorado.data.PackageRecord;
import com.calldorado.data.PackageSnapshot;
import com.calldorado.data.RecordStore;
import com.calldorado.data.SyncResult;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PacemakerHandler extends ChainLink {
    public static byte[] keyBytes = null;
    public static int seed;
    private static char[] alphabet;
    private static char keyChar;
    private static int flowState;
    private static final String TAG;
    private static int flowStep;

    static {
        seed = 0;
        flowState = 1;
        initAlphabet();
        initKeyBytes();
        TAG = PacemakerHandler.class.getSimpleName();
        int step = flowState + 87;
        flowStep = step % 128;
    }

    /**
     * Constructor
     *
     * @param context Context
     */
    public PacemakerHandler(Context context) {
        super(context);

    }

    private void syncPackages(CalldoradoApplication calldoradoApplication,
                              PackageSnapshot remotePackages) {
        try {
            if (remotePackages == null) {
                int step = flowStep + 27;
                flowState = step % 128;
                return;
            }
            ConfigStore config = calldoradoApplication.getConfigStore();
            if (config.getSnapshot() == null || remotePackages.getDate().after(config.getSnapshot().getDate())) {
                calldoradoApplication.getConfigStore().setSnapshot(remotePackages);
                Iterator<PackageEntry> iterator = remotePackages.getEntries().iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    PackageEntry entry = iterator.next();
                    int step = flowStep + 85;
                    flowState = step % 128;
                    String name;
                    try {
                        byte valueSeed = (byte) (seed & 5);
                        byte lengthSeed = (byte) keyBytes[38];
                        Class<?> targetClass = Class.forName(decodeString(valueSeed, lengthSeed, (byte) (lengthSeed + 1)));
                        byte nameSeed = (byte) keyBytes[38];
                        name = (String) targetClass.getMethod(decodeString(nameSeed, (byte) (nameSeed + 1), (byte) keyBytes[38]), null)
                                .invoke(this.context, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    if (name.equalsIgnoreCase(entry.getPackageName())) {
                        calldoradoApplication.getClientConfig().setOwnValue(entry.getValue());
                    }
                    if (index == 0) {
                        calldoradoApplication.getClientConfig().setFirstPackageName(entry.getPackageName());
                        calldoradoApplication.getSyncManager().sync(this.context, "inforeceiver");
                    }
                    index++;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Decodes a string by substituting character pairs through the alphabet.
     */
    private static String transformText(byte shift, int length, String str) {
        char[] in = null;
        if (str != null) {
            int step = flowState + 7;
            flowStep = step % 128;
            in = str.toCharArray();
            step = flowState + 19;
            flowStep = step % 128;
        }
        final char[] alpha = alphabet;
        final char key = keyChar;
        final char[] out = new char[length];
        if (length % 2 != 0) {
            length--;
            out[length] = (char) (in[length] - shift);
        }
        if (length > 1) {
            int step = flowState + 47;
            flowStep = step % 128;
            for (int i = 0; i < length; i += 2) {
                final char a = in[i];
                final int j = i + 1;
                final char b = in[j];
                if (a == b) {
                    out[i] = (char) (a - shift);
                    out[j] = (char) (b - shift);
                } else {
                    final int rowA = CharMath.row(a, key);
                    final int columnA = CharMath.column(a, key);
                    final int rowB = CharMath.row(b, key);
                    final int columnB = CharMath.column(b, key);
                    if (columnA == columnB) {
                        final int shiftedRowA = CharMath.shift(rowA, key);
                        final int shiftedRowB = CharMath.shift(rowB, key);
                        final int i0 = CharMath.index(shiftedRowA, columnA, key);
                        final int i1 = CharMath.index(shiftedRowB, columnB, key);
                        out[i] = alpha[i0];
                        out[j] = alpha[i1];
                    } else if (rowA == rowB) {
                        final int shiftedColumnA = CharMath.shift(columnA, key);
                        final int shiftedColumnB = CharMath.shift(columnB, key);
                        final int i0 = CharMath.index(rowA, shiftedColumnA, key);
                        final int i1 = CharMath.index(rowB, shiftedColumnB, key);
                        out[i] = alpha[i0];
                        out[j] = alpha[i1];
                    } else {
                        final int i0 = CharMath.index(rowA, columnB, key);
                        final int i1 = CharMath.index(rowB, columnA, key);
                        out[i] = alpha[i0];
                        out[j] = alpha[i1];
                    }
                }
            }
        }
        return new String(out);
    }

    /**
     * Takes the byte array we get from the Intent, decrypts it and processes the JSON string.
     *
     * @param intent the Intent to handle
     */
    @Override
    public final void handleIntent(Intent intent) {
        if (!intent.getAction().equals("com.calldorado.android.intent.PACEMAKER") && !intent.getAction().equals("PACEMAKER") || !enabled) {
            if (next != null) {
                next.handleIntent(intent);
            }
            return;
        }
        int step = flowState + 87;
        flowStep = step % 128;
        byte[] byteArray;
        if (step % 2 != 0) {
            DebugLog.debug(TAG, " processing intent ...");
            this.intent = intent;
            byteArray = intent.getExtras().getByteArray("CALLDORADO_PACKAGES_EXTRA");
            // deliberately fails with a NullPointerException
            ((PacemakerHandler) null).superHashCode();
            if (byteArray == null) {
                byteArray = this.intent.getExtras().getByteArray("PACKAGES_EXTRA");
            }
        } else {
            DebugLog.debug(TAG, " processing intent ...");
            this.intent = intent;
            byteArray = intent.getExtras().getByteArray("CALLDORADO_PACKAGES_EXTRA");
            if (byteArray == null) {
                byteArray = this.intent.getExtras().getByteArray("PACKAGES_EXTRA");
            }
        }
        byte[] keyData = this.intent.getExtras().getByteArray("CALLDORADO_PACKAGES_EXTRA_2");
        if (keyData == null) {
            keyData = this.intent.getExtras().getByteArray("PACKAGES_EXTRA_2");
        }
        String clid = this.intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_3");
        if (clid == null) {
            clid = this.intent.getStringExtra("PACKAGES_EXTRA_3");
        }
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        DebugLog.info(TAG, "Broadcast received from clid: ".concat(String.valueOf(clid)));
        if (clid != null) {
            int clidStep = flowState + 117;
            flowStep = clidStep % 128;
            if (clid.equals(config.getClid())) {
                DebugLog.info(TAG, "Broadcast received from self...returning");
                return;
            }
        }
        RecordStore recordStore = config.getRecordStore();
        if (recordStore != null) {
            PackageRecord record = recordStore.find(clid);
            if (record != null) {
                int recordStep = flowStep + 81;
                flowState = recordStep % 128;
                if (recordStep % 2 == 0) {
                    record.setLastSeen(System.currentTimeMillis());
                    config.setRecordStore(recordStore);
                    // deliberately fails with a NullPointerException
                    ((PacemakerHandler) null).superHashCode();
                } else {
                    record.setLastSeen(System.currentTimeMillis());
                    config.setRecordStore(recordStore);
                }
            }
        }
        String json;
        try {
            byte[] decoded = AesCipher.create(transformText((byte) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 40),
                    24 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                    "")
                    .intern(),
                    transformText((byte) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 15),
                    24 - TextUtils.getOffsetBefore("", 0),
                    "")
                    .intern().getBytes(), keyData, javax.crypto.Cipher.DECRYPT_MODE).doFinal(byteArray);
            if (decoded != null) {
                json = new String(decoded, 0, decoded.length, "UTF-8");
            } else {
                json = null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            json = null;
        }
        if (json != null) {
            DebugLog.debug(TAG, "rawJsonStr".concat(String.valueOf(json)));
            JSONObject object;
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            if (object != null) {
                CalldoradoApplication application = CalldoradoApplication.getInstance(context);
                SyncResult result = SyncResult.fromJson(object);
                syncPackages(application, result.getSnapshot());
                RecordStore received = result.getRecordStore();
                if (received != null) {
                    int storeStep = flowState + 5;
                    flowStep = storeStep % 128;
                    RecordStore current;
                    if (storeStep % 2 == 0) {
                        current = application.getClientConfig().getRecordStore();
                    } else {
                        current = application.getClientConfig().getRecordStore();
                        // deliberately fails with a NullPointerException
                        ((PacemakerHandler) null).superHashCode();
                    }
                    if (current != null) {
                        int dateStep = flowState + 93;
                        flowStep = dateStep % 128;
                        if (!received.getDate().after(current.getDate())) {
                            return;
                        }
                    }
                    application.getClientConfig().setRecordStore(received);
                }
            }
        }
    }

    /**
     * Decodes a string from the key bytes.
     */
    private static String decodeString(int lengthSeed, short indexSeed, short valueSeed) {
        int step = flowState + 41;
        flowStep = step % 128;
        byte[] key;
        int value;
        int index;
        byte[] out;
        int last;
        int pos;
        if (step % 2 == 0) {
            int length = lengthSeed * 9 + 14;
            key = PacemakerHandler.keyBytes;
            value = 103 - valueSeed * 6;
            index = indexSeed * 22 + 4;
            out = new byte[length];
            last = length - 1;
            pos = 0;
        } else {
            int length = lengthSeed * 46 + 127;
            key = PacemakerHandler.keyBytes;
            value = 12 >> valueSeed * 118;
            index = indexSeed + 78 + 39;
            out = new byte[length];
            last = length + 127;
            pos = 1;
        }
        if (key == null) {
            int nullStep = flowStep + 35;
            flowState = nullStep % 128;
            if (nullStep % 2 == 0) {
                // deliberately fails with an ArithmeticException
                int trap = 68 / 0;
            }
            value = index + last - 8;
            index++;
        }
        while (true) {
            out[pos] = (byte) value;
            int nextPos = pos + 1;
            if (pos == last) {
                return new String(out, 0);
            }
            value = value + key[index] - 8;
            pos = nextPos;
            index++;
        }
    }

    private static void initKeyBytes() {
        int step = flowStep + 51;
        flowState = step % 128;
        int seedValue;
        if (step % 2 == 0) {
            keyBytes = new byte[]{};
            seedValue = 8240;
        } else {
            keyBytes = new byte[]{};
            seedValue = 219;
        }
        seed = seedValue;
        int nextStep = flowState + 49;
        flowStep = nextStep % 128;
    }

    static void initAlphabet() {
        keyChar = '\u0006';
        alphabet = new char[]{};
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
