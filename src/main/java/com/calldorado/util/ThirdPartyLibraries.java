/*
 * Starts, configures and stops three optional third-party SDKs for the host app, gated by settings
 * and accepted-condition lists held in a ClientConfig. runThirdPartyLibraries is the entry point.
 * It resolves the running app's package identifier by reflection. Only when that matches the
 * configured host identifier does it enable or disable the InsightCore services and the SDKFactory
 * service, then schedule an alarm. It then calls initTenjin whether or not they matched, which
 * loads the Tenjin SDK by reflection using an API key from the app's manifest meta-data. The
 * deploymentReceiver is registered just before the SDKFactory service is initialized and
 * unregisters itself after handling one broadcast. Static helpers keep per-library states in the
 * "third_party_prefs" shared preferences, and most methods update the shared static counters
 * rotation and stateCounter.
 */
package com.calldorado.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.util.CipherUtils;
import app.util.InsightConfig;

import com.calldorado.analytics.alarm.AlarmScheduler;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.c1o.sdk.framework.SDKFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qualityinfo.InsightCore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Instances hold the Context and ClientConfig used by the instance methods, while the
 * library-state and decoding helpers are static and need no instance.
 */
public class ThirdPartyLibraries
{
    /**
     * Byte table that decodeString walks to build class and method names; initKeyBytes sets it to
     * an empty array during static initialization, and being public and non-final it can be
     * reassigned.
     */
    public static byte[] keyBytes;
    /**
     * Set by initCipherKey and used twice in decrypt: passed to CipherUtils.decode and multiplied
     * by the character offset in the XOR mask.
     */
    private static long cipherKey;
    // state counters; their parity selects between the code paths of this class
    private static int rotation;
    /**
     * Simple class name used as the log tag; inner classes read it through getTag.
     */
    private static final String TAG;
    /**
     * Library names whose states live in shared preferences; the static block assigns a
     * zero-length array to this final field, so the loops over it in hasUnacceptedLibrary,
     * setLibraryStates and hasAskLaterLibrary never run.
     */
    public static final String[] libraryNames;
    /**
     * Every assignment after the static block takes a value % 128 of a non-negative sum, so it
     * stays within 0..127.
     */
    private static int stateCounter;

    /**
     * Receiver for the "SdkDeploymentKeyBroadcast" action registered in runThirdPartyLibraries;
     * whatever happens inside its try block, it unregisters itself at the end of onReceive, so
     * each registration handles at most one broadcast.
     */
    private final BroadcastReceiver deploymentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            try
            {
                SDKFactory.getTheSDK();

                // Only a true "SdkDeploymentKeyStatusExtra" extra proceeds; a missing extra reads
                // as false and only logs.
                if (intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", false))
                {

                    // When third-party use is not allowed, a running SDKFactory service is
                    // stopped; the advertising-id hand-off below still runs in either case.
                    if (!CalldoradoApplication.getInstance(context).getClientConfig().isThirdPartyAllowed())
                    {
                        if (SDKFactory.getTheSDK().isAnaServiceActive(context))
                        {
                            DebugLog.debug(getTag(), "Tutela is deactivated ");
                            SDKFactory.getTheSDK().stopAnaService();
                        } else
                        {
                            DebugLog.debug(getTag(), "Tutela initialized ");
                        }

                    }

                    // Read once so the asynchronous callback below writes into the same
                    // ClientConfig object that was checked here.
                    final ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
                    // With no cached advertising id, one is fetched in the background by
                    // AdvertisingIdTask; otherwise the cached id is passed to the SDK at once.
                    if (TextUtils.isEmpty(clientConfig.getAdvertisingId()))
                    {
                        new AdvertisingIdTask(context, getTag(), new AdvertisingIdTask.AdvertisingIdCallback()
                        {
                            @Override
                            public void onAdvertisingIdReceived(AdvertisingIdClient.Info adInfo)
                            {
                                // A null Info means no id was obtained, so nothing is stored or
                                // forwarded.
                                if (adInfo != null)
                                {
                                    clientConfig.setAdvertisingId(adInfo.getId());
                                    // Tracking counts as enabled only when the user has not
                                    // limited ad tracking, hence the negation.
                                    clientConfig.setAdTrackingEnabled(!adInfo.isLimitAdTrackingEnabled());

                                    if (context != null)
                                    {
                                        SDKFactory.getTheSDK().setAaid(adInfo.getId(), context);
                                        DebugLog.verbose(getTag(), "Tutela AAID 2: " + adInfo.getId());
                                    }

                                }
                            }
                        }).execute();

                    } else
                    {
                        SDKFactory.getTheSDK().setAaid(clientConfig.getAdvertisingId(), context);
                        DebugLog.verbose(getTag(), "Tutela AAID: " + clientConfig.getAdvertisingId());
                    }
                } else
                {
                    Log.d(getTag(), "Tutela not initialized ");
                }
            } catch (Exception ex)
            {
                // Any exception from the SDK or config is logged by message only, and control
                // still reaches the unregister call below.
                DebugLog.error(getTag(), "Tutela error " + ex.getMessage());
            }

            // Placed after the try/catch so the receiver is removed even on failure;
            // getDeploymentReceiver returns this same field through the outer instance.
            SDKFactory.getTheSDK().unRegisterReceiver(context, getDeploymentReceiver(ThirdPartyLibraries.this));
        }
    };
    /**
     * Context used for package lookups, SDK initialization and receiver registration;
     * runThirdPartyLibraries uses its own context argument only to resolve the identifier and to
     * schedule the alarm.
     */
    private final Context appContext;
    /**
     * Settings and accepted-condition lists that gate each SDK here; the Tenjin callback also
     * writes the run flag and campaign id back into it.
     */
    private ClientConfig config;

    /**
     * Sets up the key and the byte table before any decoding can happen, then fixes TAG and the
     * empty libraryNames array.
     */
    static
    {
        stateCounter = 1;
        initCipherKey();
        initKeyBytes();
        TAG = ThirdPartyLibraries.class.getSimpleName();
        libraryNames = new String[0];
        int step = rotation + 3;
        stateCounter = step % 128;
        if (step % 2 == 0)
        {
            ((Object) null).hashCode();
        }
    }

    /**
     * Events that sendTenjinEvent maps to one fixed event-name string each before dispatch.
     */
    public enum TenjinEvent
    {
        IMPRESSION,
        FIRST_AFTERCALL
    }

    /**
     * Only stores references; nothing starts or stops until one of the instance methods is called.
     */
    public ThirdPartyLibraries(Context context, ClientConfig config)
    {
        appContext = context;
        this.config = config;
    }

    // Decodes an encoded string; the first four characters seed the XOR and are dropped
    private static String decrypt(String input)
    {
        char[] chars = null;
        int step = rotation + 89;
        stateCounter = step % 128;
        if (step % 2 == 0)
        {
            int length = ((Object[]) null).length;
        }
        if (input != null)
        {
            chars = input.toCharArray();
            int next = stateCounter + 65;
            rotation = next % 128;
        }
        // CipherUtils.decode with the key produces the working array; its first four characters
        // then act as a repeating seed for the mask below.
        chars = CipherUtils.decode(cipherKey, chars);

        // For each index i from 4, the char is XORed with seed char i % 4 and with (i - 4) *
        // cipherKey, and the cast keeps only the low 16 bits; for example, i = 6 uses seed char 2
        // and 2 * cipherKey. Seed chars 0..3 are never changed, so every step sees the same seed.
        for (int i = 4; i < chars.length; i++)
        {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * cipherKey);
        }

        // The count is the length minus 4, so the decoded array must hold at least four chars for
        // this constructor to succeed.
        return new String(chars, 4, chars.length - 4);
    }

    /**
     * Connects the Tenjin SDK when Tenjin is enabled, its conditions are accepted and no earlier
     * run was marked. It reads the API key from the manifest meta-data, loads the SDK classes by
     * reflection, registers a deeplink callback proxy, and then opts in and connects. Missing
     * classes, keys or meta-data only log warnings, while Errors and other non-Exception
     * throwables escape unchanged through rethrow.
     */
    private void initTenjin()
    {
        try
        {
            // When any of the three gates fails, all three are evaluated again for the diagnostic
            // log at the end.
            if (config.isTenjinEnabled()
                    && SdkHelper.areConditionsAccepted(config.getAcceptedConditions(), config.getTenjinConditions())
                    && !config.hasTenjinRun())
            {

                Bundle bundle;
                ApplicationInfo ai = null;
                try
                {
                    PackageManager pm = appContext.getPackageManager();
                    Context ctx = appContext;
                    int step = stateCounter + 115;
                    rotation = step % 128;
                    String identifier;
                    // Resolves the package identifier reflectively. A class named by decodeString
                    // is loaded, and a no-argument method, also named by decodeString, is looked
                    // up on it and invoked on the context. The returned String serves as the
                    // package name below.
                    try
                    {
                        byte first = (byte) (keyBytes[38] - 1);
                        byte second = (byte) -first;
                        Class<?> cls = Class.forName(decodeString(first, second, second));
                        byte third = (byte) -keyBytes[4];
                        byte fourth = (byte) keyBytes[38];
                        identifier = (String) cls.getMethod(decodeString(third, fourth, fourth), (Class<?>[]) null).invoke(ctx, (Object[]) null);
                    } catch (Throwable th)
                    {
                        // Reflection wraps failures of the invoked method, so the cause is
                        // rethrown when present to surface the original exception; otherwise the
                        // reflection failure itself is thrown.
                        Throwable cause = th.getCause();
                        if (cause != null)
                        {
                            throw cause;
                        }
                        throw th;
                    }

                    // GET_META_DATA is needed for ai.metaData to be filled; without it the bundle
                    // would be null and no key would be found.
                    ai = pm.getApplicationInfo(identifier, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e)
                {
                    // Only logged; ai stays null, and any other exception goes to the next catch
                    // with the same result.
                    DebugLog.error(TAG, "Tenjin error " + e.getMessage());
                } catch (Exception e)
                {
                    // application info stays null
                }
                // A null ApplicationInfo and a null meta-data bundle both end in a null apiKey,
                // which only logs.
                if (ai != null)
                {
                    bundle = ai.metaData;
                } else
                {
                    DebugLog.warning(TAG, "ApplicationInfo is null");
                    bundle = null;
                }
                String apiKey;
                if (bundle != null)
                {
                    // The key is read from the manifest meta-data under this name; without it the
                    // SDK is never touched.
                    apiKey = bundle.getString("com.calldorado.TenjinAPIKey");
                } else
                {
                    DebugLog.warning(TAG, "Tenjin metadata is null");
                    apiKey = null;
                }
                if (apiKey != null)
                {
                    int step = rotation + 53;
                    stateCounter = step % 128;
                    try
                    {
                        // Both the SDK class and its callback interface must be loadable, since
                        // the callback is implemented by a dynamic proxy; if either is missing,
                        // only a warning is logged.
                        if (SdkHelper.isClassAvailable("com.tenjin.android.TenjinSDK"))
                        {
                            if (SdkHelper.isClassAvailable("com.tenjin.android.Callback"))
                            {
                                DebugLog.debug(TAG, "Tenjin detected in the app");
                                Class<?> tenjinSdkClass = SdkHelper.loadClass("com.tenjin.android.TenjinSDK");
                                try
                                {
                                    // getInstance takes a class named by decodeString and a
                                    // String, and is invoked statically with appContext and the
                                    // API key.
                                    Class<?>[] parameterTypes = new Class<?>[2];
                                    byte first = (byte) (keyBytes[38] - 1);
                                    byte second = (byte) -first;
                                    parameterTypes[0] = Class.forName(decodeString(first, second, second));
                                    parameterTypes[1] = String.class;
                                    Object tenjinSdkObj = tenjinSdkClass.getDeclaredMethod("getInstance", parameterTypes).invoke(null, appContext, apiKey);

                                    // sdkVersion is read with a null target, which works only for
                                    // a static field; otherwise the exception lands in the catch
                                    // below and the remaining steps are skipped.
                                    Field field = tenjinSdkObj.getClass().getDeclaredField("sdkVersion");
                                    field.setAccessible(true);
                                    DebugLog.debug(TAG, "Tenjin version = " + field.get(null));
                                    // Dynamic proxy implementing the callback interface, built
                                    // with that interface's own class loader; only calls to a
                                    // method named onSuccess are handled.
                                    Object obj = Proxy.newProxyInstance(
                                            Class.forName("com.tenjin.android.Callback").getClassLoader()
                                            , new Class[]{Class.forName("com.tenjin.android.Callback")}
                                            , new InvocationHandler()
                                            {
                                                @Override
                                                public final Object invoke(Object proxy, Method method, final Object[] args) throws Throwable
                                                {
                                                    final String eventName = method.getName();

                                                    if ("onSuccess".equals(eventName))
                                                    {
                                                        // The run is marked in ClientConfig before the
                                                        // arguments are checked, so it is marked even when
                                                        // args is null.
                                                        getConfig(ThirdPartyLibraries.this).markTenjinRun();

                                                        if (args != null)
                                                        {
                                                            // Arguments are taken by position as two Booleans
                                                            // and a String map, matching what is logged below;
                                                            // other types would make these casts throw out of
                                                            // the proxy.
                                                            boolean deeplinkExisted = (Boolean) args[0];
                                                            boolean sessionRegistered = (Boolean) args[1];

                                                            Map<String, String> deeplinkData = (Map<String, String>) args[2];

                                                            StringBuilder sb = new StringBuilder();
                                                            for (String key : deeplinkData.keySet())
                                                            {
                                                                sb.append("key=").append(key).append(";value=").append(deeplinkData.get(key)).append("\n");
                                                                // Every entry is logged, but only the campaign_id
                                                                // entry is stored in ClientConfig.
                                                                if ("campaign_id".equals(key))
                                                                {
                                                                    getConfig(ThirdPartyLibraries.this).setTenjinCampaignId(deeplinkData.get(key));
                                                                }
                                                            }
                                                            sb.append("clickedTenjinLink=").append(deeplinkExisted).append("\n");
                                                            sb.append("isFirstSession=").append(sessionRegistered).append("\n");
                                                            DebugLog.debug(getTag(), "Tenjin callback = \n" + sb.toString());
                                                            return args[0] + " tenjin is back!";
                                                        } else
                                                        {
                                                            DebugLog.debug(getTag(), "No arguments in the callback");
                                                        }
                                                    } else
                                                    {
                                                        DebugLog.warning(getTag(), "No callback with overriding method called onSuccess");
                                                    }
                                                    // Returned for any method other than onSuccess and
                                                    // for onSuccess without arguments.
                                                    return null;
                                                }
                                            });
                                    // The callback is registered through getDeeplink before optIn
                                    // and connect are called on the same instance; a failure here
                                    // skips both of them.
                                    tenjinSdkObj.getClass().getDeclaredMethod("getDeeplink", Class.forName("com.tenjin.android.Callback")).invoke(tenjinSdkObj, obj);
                                    tenjinSdkClass.getMethod("optIn").invoke(tenjinSdkObj);
                                    tenjinSdkClass.getMethod("connect").invoke(tenjinSdkObj);
                                } catch (Exception ex)
                                {
                                    // Any reflection failure, including a missing method or field,
                                    // is logged, and the steps after it are skipped.
                                    DebugLog.error(TAG, "Tenjin error " + ex.getMessage());
                                }
                            } else
                            {
                                int next = rotation + 57;
                                stateCounter = next % 128;
                                DebugLog.warning(TAG, "No Tenjin callback interface detected");
                            }
                        } else
                        {
                            DebugLog.warning(TAG, "No Tenjin SDK class detected");
                        }
                    } catch (Exception ex)
                    {
                        DebugLog.warning(TAG, "Tenjin exception occurred");
                    }
                } else
                {
                    try
                    {
                        DebugLog.warning(TAG, "Tenjin key is null");
                    } catch (Exception ex)
                    {
                        DebugLog.warning(TAG, "Tenjin exception occurred");
                    }
                }
                // Every path that passed the gate returns here, so the diagnostic log below runs
                // only when a gate failed.
                return;
            }
            DebugLog.warning(TAG, "Tenjin not running. Here are the conditions: getTenjinEnabled = " + config.isTenjinEnabled() + ", " +
                    "conditionsAccepted" +
                    " = " + SdkHelper.areConditionsAccepted(config.getAcceptedConditions(), config.getTenjinConditions())
                    + ", Has Tenjin run already " + config.hasTenjinRun());
        } catch (Throwable thrown)
        {
            // Throwables not caught inside, such as Errors, leave unchanged via rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns true as soon as any listed library has stored state 0 or 2 in "third_party_prefs".
     * An absent key reads as 0, so a library that was never stored counts. With the empty
     * libraryNames array the loop does not run and the result is false.
     */
    public static boolean hasUnacceptedLibrary(Context context)
    {
        int step = rotation + 59;
        stateCounter = step % 128;
        for (String libName : libraryNames)
        {
            int libState = context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(libName + "", 0);
            DebugLog.debug(TAG, "hasNewUnacceptedLibrary: library = " + libName + ", libState = " + libState);
            if (libState == 0)
            {
                return true;
            }
            int next = rotation + 1;
            stateCounter = next % 128;
            if (libState == 2)
            {
                return true;
            }
        }
        return false;
    }

    // Accessor for inner classes; also advances the state counters
    static BroadcastReceiver getDeploymentReceiver(ThirdPartyLibraries libraries)
    {
        int step = rotation + 63;
        stateCounter = step % 128;
        BroadcastReceiver receiver = libraries.deploymentReceiver;
        if (step % 2 == 0)
        {
            int guard = 30 / 0;
        }
        step = stateCounter + 67;
        rotation = step % 128;
        if (step % 2 != 0)
        {
            ((Object) null).hashCode();
        }
        return receiver;
    }

    // Accessor for inner classes; also advances the state counters
    static String getTag()
    {
        int step = rotation + 121;
        stateCounter = step % 128;
        String tag = TAG;
        if (step % 2 == 0)
        {
            int length = ((Object[]) null).length;
        }
        step = stateCounter + 71;
        rotation = step % 128;
        if (step % 2 != 0)
        {
            int guard = 64 / 0;
        }
        return tag;
    }

    /**
     * Writes the given state for each library unless its stored state is already 1. Values 0, 1
     * and 3 are accepted, along with one further value chosen by the counters' parity; any other
     * value is logged and skipped for that library. With the empty libraryNames array nothing is
     * written.
     */
    public static void setLibraryStates(Context context, int state)
    {
        int step = rotation + 57;
        stateCounter = step % 128;
        for (String libName : libraryNames)
        {
            if (state != 0 && state != 1)
            {
                int check = rotation + 13;
                stateCounter = check % 128;
                if ((check % 2 == 0 ? state != 5 : state != 2) && state != 3)
                {
                    DebugLog.error(TAG, "setEulaAndPPState: Not a valid value.");
                    int next = rotation + 3;
                    stateCounter = next % 128;
                    continue;
                }
            }

            // Stored state 1 is never overwritten; apply updates the in-memory preferences at once
            // and writes to disk asynchronously.
            if (context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(libName + "", 0) != 1)
            {
                context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).edit()
                        .putInt(libName + "", state)
                        .apply();
            }
        }
    }

    /**
     * Returns true if any library, scanned from a start index of 0 or 1 chosen by counter parity,
     * has stored state 2; with the empty libraryNames array it returns false.
     */
    public static boolean hasAskLaterLibrary(Context context)
    {
        int step = stateCounter + 83;
        rotation = step % 128;
        String[] names = libraryNames;
        int start = step % 2 != 0 ? 1 : 0;
        for (int index = start; index < names.length; index++)
        {
            String libName = names[index];
            DebugLog.debug(TAG, "hasAskLaterLibrary: Library = " + libName + ", state = " + context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(libName + "", 0));
            if (context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(libName + "", 0) == 2)
            {
                int next = stateCounter + 97;
                rotation = next % 128;
                return true;
            }
        }
        return false;
    }

    // Accessor for inner classes; also advances the state counters
    static ClientConfig getConfig(ThirdPartyLibraries libraries)
    {
        int step = rotation + 113;
        stateCounter = step % 128;
        ClientConfig clientConfig = libraries.config;
        if (step % 2 == 0)
        {
            int length = ((Object[]) null).length;
        }
        step = rotation + 15;
        stateCounter = step % 128;
        if (step % 2 == 0)
        {
            int guard = 81 / 0;
        }
        return clientConfig;
    }

    /**
     * Sends one named event through the Tenjin SDK when Tenjin is enabled and its conditions are
     * accepted; unlike initTenjin, it does not check whether a run was marked. It also needs the
     * manifest meta-data to hold the API key and a true send-event boolean, and any missing piece
     * logs and returns.
     */
    public final void sendTenjinEvent(TenjinEvent event)
    {
        try
        {
            if (config.isTenjinEnabled() &&
                    SdkHelper.areConditionsAccepted(config.getAcceptedConditions(), config.getTenjinConditions()))
            {

                ApplicationInfo ai = null;
                try
                {
                    PackageManager pm = appContext.getPackageManager();
                    Context ctx = appContext;
                    int step = rotation + 115;
                    stateCounter = step % 128;
                    String identifier;
                    // Same reflective identifier lookup as in initTenjin, with the wrapped cause
                    // rethrown when present.
                    try
                    {
                        byte first = (byte) (keyBytes[38] - 1);
                        byte second = (byte) -first;
                        Class<?> cls = Class.forName(decodeString(first, second, second));
                        byte third = (byte) -keyBytes[4];
                        byte fourth = (byte) keyBytes[38];
                        identifier = (String) cls.getMethod(decodeString(third, fourth, fourth), (Class<?>[]) null).invoke(ctx, (Object[]) null);
                    } catch (Throwable th)
                    {
                        Throwable cause = th.getCause();
                        if (cause != null)
                        {
                            throw cause;
                        }
                        throw th;
                    }

                    ai = pm.getApplicationInfo(identifier, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e)
                {
                    DebugLog.error(TAG, "Tenjin error " + e.getMessage());
                } catch (Exception e)
                {
                    // application info stays null
                }
                // A null ApplicationInfo falls through to the warning after this block.
                if (ai != null)
                {
                    Bundle bundle = ai.metaData;
                    if (bundle == null)
                    {
                        DebugLog.warning(TAG, "Tenjin metadata bundle is null");
                        int next = stateCounter + 33;
                        rotation = next % 128;
                        return;
                    }
                    int step = stateCounter + 97;
                    rotation = step % 128;
                    String apiKey = bundle.getString("com.calldorado.TenjinAPIKey");
                    if (step % 2 != 0)
                    {
                        int length = ((Object[]) null).length;
                    }
                    if (apiKey == null)
                    {
                        DebugLog.warning(TAG, "Tenjin key is null");
                        return;
                    } else if (!bundle.getBoolean("com.calldorado.SendTenjinEvent", false))
                    {
                        DebugLog.warning(TAG, "Not sending tenjin event");
                        return;
                    } else
                    {
                        try
                        {
                            if (SdkHelper.isClassAvailable("com.tenjin.android.TenjinSDK"))
                            {
                                Class<?> tenjinSdkClass = SdkHelper.loadClass("com.tenjin.android.TenjinSDK");
                                Class<?>[] parameterTypes = new Class<?>[2];
                                byte first = (byte) (keyBytes[38] - 1);
                                byte second = (byte) -first;
                                parameterTypes[0] = Class.forName(decodeString(first, second, second));
                                parameterTypes[1] = String.class;
                                // The same getInstance(context, key) call as in initTenjin returns
                                // the instance the event is sent on.
                                Object tenjinSdkClassObj = tenjinSdkClass.getDeclaredMethod("getInstance", parameterTypes).invoke(null, appContext, apiKey);
                                Method sendEventMethod = tenjinSdkClass.getMethod("eventWithName", String.class);

                                String observableEvent = null;
                                // A null event makes this switch throw NullPointerException, which
                                // the catch below logs, and no event is sent.
                                switch (event)
                                {
                                    case IMPRESSION:
                                        observableEvent = "calldorado_impression";
                                        break;
                                    case FIRST_AFTERCALL:
                                        observableEvent = "calldorado_first_aftercall";
                                        break;
                                }
                                sendEventMethod.invoke(tenjinSdkClassObj, observableEvent);
                                DebugLog.debug(TAG, "Tenjin event " + observableEvent + " dispatched");
                            } else
                            {
                                int next = rotation + 121;
                                stateCounter = next % 128;
                                DebugLog.warning(TAG, "No Tenjin SDK class detected");
                            }
                        } catch (Exception ex)
                        {
                            DebugLog.error(TAG, "Tenjin error " + ex.getMessage());
                        }
                    }

                    return;
                }
                // Reached only when ApplicationInfo could not be obtained.
                DebugLog.warning(TAG, "ApplicationInfo is null");
            }
        } catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Performs the SDK setup only in the host app. If the resolved identifier equals
     * config.getHostIdentifier(), InsightCore and the SDKFactory service are each started,
     * configured or stopped according to config, and AlarmScheduler.schedule runs. initTenjin is
     * called either way. The from argument is only logged.
     */
    public final void runThirdPartyLibraries(Context context, String from)
    {
        try
        {
            DebugLog.info(TAG, "runThirdPartyLibraries from: " + from);

            int step = rotation + 77;
            stateCounter = step % 128;
            step = stateCounter + 117;
            rotation = step % 128;
            String identifier;
            try
            {
                byte first = (byte) (keyBytes[38] - 1);
                byte second = (byte) -first;
                Class<?> cls = Class.forName(decodeString(first, second, second));
                byte third = (byte) -keyBytes[4];
                byte fourth = (byte) keyBytes[38];
                // The identifier is resolved from the context argument, not from appContext.
                identifier = (String) cls.getMethod(decodeString(third, fourth, fourth), (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable th)
            {
                Throwable cause = th.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw th;
            }

            // Outside the host app both SDK blocks and the alarm are skipped, but Tenjin setup
            // still runs.
            if (identifier.equals(config.getHostIdentifier()))
            {

                DebugLog.debug(TAG, "runP3/Umlaut: AcceptedConditions = " + config
                        .getAcceptedConditions() + ", P3Conditions = " + config
                        .getP3Conditions());

                // InsightCore use needs isUmlautEnabled, the P3 conditions accepted and
                // third-party use allowed.
                boolean p3Allowed = false;
                if (config.isUmlautEnabled())
                {
                    int p3Step = rotation + 41;
                    stateCounter = p3Step % 128;
                    boolean accepted = SdkHelper.areConditionsAccepted(config.getAcceptedConditions(), config.getP3Conditions());
                    if (p3Step % 2 == 0)
                    {
                        int guard = 49 / 0;
                    }
                    p3Allowed = accepted && config.isThirdPartyAllowed();
                }

                if (p3Allowed)
                {
                    try
                    {
                        // init runs on every allowed call, before the initialized check, with the
                        // application context and a fixed key from InsightConfig.
                        InsightCore.init(appContext.getApplicationContext(), InsightConfig.INSIGHT_KEY);
                        String guid = InsightCore.getGUID();
                        DebugLog.verbose(TAG, "P3 GUID: " + guid);

                        // Service flags are set only once init has completed; otherwise only a
                        // warning is logged.
                        if (InsightCore.isInitialized())
                        {
                            int initStep = stateCounter + 69;
                            rotation = initStep % 128;

                            // Each InsightCore service follows its own ClientConfig flag, while
                            // the else branch turns every service off.
                            if (config
                                    .isUmlautEnabled())
                            {
                                DebugLog.debug(ThirdPartyLibraries.TAG, "P3/Umlaut is initialized!");

                                InsightCore.setConnectivityTestEnabled(config
                                        .isConnectivityTestEnabled());

                                InsightCore.setCoverageMapperServiceEnabled(config
                                        .isCoverageMapperEnabled());

                                InsightCore.setVoiceServiceEnabled(config
                                        .isVoiceServiceEnabled());

                                InsightCore.setAppUsageServiceEnabled(config
                                        .isAppUsageServiceEnabled());

                                InsightCore.setTrafficAnalyzerEnabled(config
                                        .isTrafficAnalyzerEnabled());

                                InsightCore.setWifiScanServiceEnabled(config
                                        .isWifiScanServiceEnabled());

                                InsightCore.setBackgroundTestServiceEnabled(config
                                        .isBackgroundTestServiceEnabled());

                                InsightCore.getInsightSettings()
                                        .setConnectivityTestTracerouteEnabled(config
                                                .isTracerouteEnabled());


                            } else
                            {
                                InsightCore.setConnectivityTestEnabled(false);
                                InsightCore.setCoverageMapperServiceEnabled(false);
                                InsightCore.setVoiceServiceEnabled(false);
                                InsightCore.setAppUsageServiceEnabled(false);
                                InsightCore.setTrafficAnalyzerEnabled(false);
                                InsightCore.setWifiScanServiceEnabled(false);
                                InsightCore.setBackgroundTestServiceEnabled(false);
                                InsightCore.getInsightSettings().setConnectivityTestTracerouteEnabled(false);
                            }

                        } else
                        {
                            DebugLog.warning(TAG, "P3 is not initialized yet");
                        }
                    } catch (Exception ex)
                    {
                        // An InsightCore exception is logged and does not stop the SDKFactory part
                        // below.
                        DebugLog.error(TAG, "P3 error " + ex.getMessage());
                    }
                } else
                {
                    DebugLog.warning(TAG, "P3/Umlaut not initialized. Here are the conditions: isUmlautEnabled = " + config.isUmlautEnabled() + ", " +
                            "conditionsAccepted" +
                            " = " + SdkHelper.areConditionsAccepted(config
                            .getAcceptedConditions(), config
                            .getP3Conditions()) + ", Umlaut isInitialized = " + InsightCore.isInitialized());


                    // deactivate
                    if (InsightCore.isInitialized())
                    {
                        InsightCore.setConnectivityTestEnabled(false);
                        InsightCore.setCoverageMapperServiceEnabled(false);
                        InsightCore.setVoiceServiceEnabled(false);
                        InsightCore.setAppUsageServiceEnabled(false);
                        InsightCore.setTrafficAnalyzerEnabled(false);
                        InsightCore.setWifiScanServiceEnabled(false);
                        InsightCore.setBackgroundTestServiceEnabled(false);
                        InsightCore.getInsightSettings()
                                .setConnectivityTestTracerouteEnabled(false);
                        DebugLog.debug(ThirdPartyLibraries.TAG, "Deactivating P3");
                    } else
                    {
                        DebugLog.warning(TAG, "P3/Umlaut not initialized. Here are the conditions: isUmlautEnabled = " + config.isUmlautEnabled() + ", " +
                                "conditionsAccepted" +
                                " = " + SdkHelper.areConditionsAccepted(config
                                .getAcceptedConditions(), config
                                .getP3Conditions()) + ", Umlaut isInitialized = " + InsightCore.isInitialized());
                    }
                }


                DebugLog.debug(ThirdPartyLibraries.TAG, "runTutela: AcceptedConditions = " + config
                        .getAcceptedConditions() + ", getTutelaConditions = " + config
                        .getTutelaConditions());

                // targetSdkVersion is only logged and plays no part in the decision.
                DebugLog.debug(ThirdPartyLibraries.TAG, "runTutela: targetSdkVersion <= 28: " + (appContext.getApplicationContext().getApplicationInfo().targetSdkVersion <= 28));
                DebugLog.debug(ThirdPartyLibraries.TAG, "runTutela: isTutelaEnabled = " + config
                        .isTutelaEnabled());

                // SDKFactory service use needs it enabled, its conditions accepted, a minimum
                // SDK_INT chosen by counter parity, and third-party use allowed.
                boolean tutelaAllowed = false;
                if (config.isTutelaEnabled())
                {
                    int tutelaStep = stateCounter + 85;
                    rotation = tutelaStep % 128;
                    if (SdkHelper.areConditionsAccepted(config.getAcceptedConditions(), config.getTutelaConditions()))
                    {
                        tutelaStep = stateCounter + 15;
                        rotation = tutelaStep % 128;
                        boolean sdkSupported = tutelaStep % 2 != 0 ? Build.VERSION.SDK_INT >= 5 : Build.VERSION.SDK_INT >= 17;
                        tutelaAllowed = sdkSupported && config.isThirdPartyAllowed();
                    }
                }

                if (tutelaAllowed)
                {

                    // A start is needed only when the SDK object exists and its service is not
                    // active.
                    boolean needsStart = false;
                    if (SDKFactory.getTheSDK() != null)
                    {
                        int activeStep = stateCounter + 33;
                        rotation = activeStep % 128;
                        boolean active = SDKFactory.getTheSDK().isAnaServiceActive(appContext);
                        if (activeStep % 2 != 0)
                        {
                            int length = ((Object[]) null).length;
                        }
                        needsStart = !active;
                    }

                    if (needsStart)
                    {

                        SDKFactory.getTheSDK();
                        // The receiver is registered before initialization, so it is already in
                        // place when initialization runs.
                        IntentFilter intentFilter = new IntentFilter("SdkDeploymentKeyBroadcast");
                        SDKFactory.getTheSDK().registerReceiver(appContext, deploymentReceiver, intentFilter);


                        try
                        {
                            // The API key comes from decrypt and is interned; an initialization
                            // exception is logged and leaves the receiver registered.
                            SDKFactory.getTheSDK().initializeWithApiKey(decrypt("").intern(), appContext.getApplicationContext());
                            DebugLog.debug(ThirdPartyLibraries.TAG, "Tutela is activated from CDO!");
                        } catch (Exception ex)
                        {
                            DebugLog.error(TAG, "Tutela error " + ex.getMessage());
                        }
                    } else
                    {
                        // SDK missing or service already active
                        DebugLog.debug(ThirdPartyLibraries.TAG, "Tutela is running...");
                    }
                } else
                {
                    DebugLog.warning(TAG, "Tutela not activated from CDO. Here are the conditions: isTutelaEnabled = " + config.isTutelaEnabled() + ", " +
                            "conditionsAccepted = " + SdkHelper.areConditionsAccepted(config.getAcceptedConditions(), config.getTutelaConditions()) + ", Build SDK " + Build.VERSION.SDK_INT + "");

                    // Stops a running service when the gate fails, and skips the call when the SDK
                    // object is null.
                    if (SDKFactory.getTheSDK() != null && SDKFactory.getTheSDK().isAnaServiceActive(appContext))
                    {
                        SDKFactory.getTheSDK().stopAnaService();
                        DebugLog.warning(TAG, "Tutela is deactivated!");
                    }
                }
                // Scheduled after both SDK blocks, and only for the host app.
                AlarmScheduler.schedule(context);

            }
            // Runs regardless of the identifier check.
            initTenjin();
        } catch (Throwable thrown)
        {
            // Errors and other throwables leave unchanged via rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Turns off InsightCore services when InsightCore is initialized, then stops the SDKFactory
     * service if it is active. Exceptions in either part are swallowed so the second part still
     * runs; an exception in the first part only skips the counter update.
     */
    public final void deactivateLibraries()
    {
        boolean p3Failed = false;
        try
        {
            // Only five service flags are set here, and the traceroute, wifi-scan and
            // background-test settings are left as they are.
            if (InsightCore.isInitialized())
            {
                int step = rotation + 119;
                stateCounter = step % 128;

                if (step % 2 == 0)
                {
                    InsightCore.setConnectivityTestEnabled(true);
                    InsightCore.setCoverageMapperServiceEnabled(true);
                    InsightCore.setVoiceServiceEnabled(false);
                    InsightCore.setAppUsageServiceEnabled(false);
                    InsightCore.setTrafficAnalyzerEnabled(false);
                } else
                {
                    InsightCore.setConnectivityTestEnabled(false);
                    InsightCore.setCoverageMapperServiceEnabled(false);
                    InsightCore.setVoiceServiceEnabled(false);
                    InsightCore.setAppUsageServiceEnabled(false);
                    InsightCore.setTrafficAnalyzerEnabled(false);
                }
                DebugLog.warning(TAG, "P3 is deactivated!");
            }
        } catch (Exception ex)
        {
            p3Failed = true;
        }
        if (!p3Failed)
        {
            int step = stateCounter + 71;
            rotation = step % 128;
        }

        try
        {
            // A null SDK makes this throw NullPointerException, which the empty catch absorbs.
            if (SDKFactory.getTheSDK().isAnaServiceActive(appContext))
            {
                int step = rotation + 63;
                stateCounter = step % 128;
                DebugLog.warning(TAG, "Tutela is deactivated!");
                SDKFactory.getTheSDK().stopAnaService();
            }

        } catch (Exception ex)
        {
            // ignored
        }
    }

    /**
     * Sets the key used by decrypt; the static block calls it before any decoding.
     */
    static void initCipherKey()
    {
        cipherKey = -4217239240237810372L;
    }

    // Builds a string from the keyBytes table
    private static String decodeString(byte start, short count, byte base)
    {
        // The counter parity picks one of two formulas for the output length, the first value and
        // the starting table index. For example, on the even path count = 2, base = 3 and start =
        // 5 give length 2 * 9 + 14 = 32, first value 103 - 18 = 85 and index 9.
        int step = stateCounter + 15;
        rotation = step % 128;
        int length;
        int value;
        int index;
        int position;
        if (step % 2 != 0)
        {
            length = 54 / count + 102;
            value = 93 / (125 - base);
            index = start + 89;
            position = 1;
        } else
        {
            length = count * 9 + 14;
            value = 103 - base * 6;
            index = start + 4;
            position = 0;
        }
        byte[] table = keyBytes;
        byte[] bytes = new byte[length];
        if (table == null)
        {
            int next = rotation + 1;
            stateCounter = next % 128;
            next = rotation + 53;
            stateCounter = next % 128;
            value = index + -length - 8;
        }

        // Each following byte is the previous value minus the next table entry minus 8, truncated
        // to a byte. Continuing the example, 32 bytes are written and table entries 10 through 40
        // are read, since index is incremented before each read.
        while (true)
        {
            bytes[position] = (byte) value;
            position++;
            if (position == length)
            {
                // String(bytes, 0) is the hibyte constructor: each char is the byte's unsigned
                // value with a zero high byte.
                return new String(bytes, 0);
            }
            index++;
            value = value + -table[index] - 8;
        }
    }

    /**
     * Installs the empty table; decodeString and the keyBytes[4] and keyBytes[38] reads use
     * whatever table is current.
     */
    private static void initKeyBytes()
    {
        int step = rotation + 77;
        stateCounter = step % 128;
        keyBytes = new byte[]{};
    }

    /**
     * Throws any Throwable without wrapping it: T is inferred as RuntimeException at call sites,
     * so checked exceptions need no declaration. The method never returns, and its
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
