/*
 * Handles the show and dismiss broadcasts for call reminders. On the show action it parses a
 * JSON-encoded Search from the intent and builds a display string from its name and phone. It then
 * picks a reminder title and posts a status-bar notification, but only when an id is present, SDK
 * mode and call reminders are on, and a phone exists. After that it saves the search to the client
 * config whether or not anything was shown. Tapping the notification opens CallerIdActivity with
 * the search and phone-state data. Dismissing it broadcasts the dismiss action back here, which
 * clears the stored id and state for that notification.
 */
package com.calldorado.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import strings.LocalizedStrings;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.views.CalldoradoCircleImageViewHelper;
import com.calldorado.data.Search;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.SdkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CallReminderNotificationReceiver extends BroadcastReceiver {

    /**
     * Also used as the channel name and description in createChannel.
     */
    private static final String logTag =
            CallReminderNotificationReceiver.class.getSimpleName();

    /**
     * Byte table read by decodeString. The static initializer fills it when the class is
     * initialised, and createDismissIntent also reads single entries of it as keys.
     */
    public static byte[] encodedData = null;

    static {
        initData();
    }

    // Decodes a string from encodedData
    private static String decodeString(byte indexKey, byte lengthKey, short valueKey) {
        // The three keys set the start value, the output length and the read position. For
        // example, lengthKey 1 gives 23 - 9 = 14 characters, and indexKey 1 starts reading the
        // table at 1 * 22 + 4 = 26.
        int value = 103 - valueKey * 6;
        int length = 23 - lengthKey * 9;
        int index = indexKey * 22 + 4;
        byte[] source = encodedData;
        byte[] dest = new byte[length];
        int last = length - 1;
        int i;
        if (source == null) {
            index++;
            i = 0;
            value = value + last - 8;
        } else {
            i = 0;
        }
        // Writes the current value, then moves it on by the next table byte minus 8, so each
        // character depends on all earlier bytes read.
        while (true) {
            dest[i] = (byte) value;
            if (i == last) {
                // The hibyte constructor with 0 maps each byte to the char with that value in its
                // low 8 bits, with no charset decoding.
                return new String(dest, 0);
            }
            i++;
            byte delta = source[index];
            index++;
            value = value + delta - 8;
        }
    }

    private static void initData()
    {
        encodedData = new byte[]{16,12,-28,4,21,-2,22,5,2,3,-46,61,20,7,14,-7,17,14,-62,29,52,7,14,-7,27,4,6,23,-28,25,10,16,-2,14,6,-15,27,20,0};
    }

    /**
     * Creates a channel on Oreo
     */
    private void createChannel(Context context) {
        // Notification channels exist only from API 26, so older versions skip this and the
        // builder's channel id is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = logTag;
            String description = logTag;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Must equal the id given to NotificationCompat.Builder in showNotification, or the
            // notification is posted to a channel that does not exist.
            final String channelId = "CallReminderNotificationReceiver";

            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

            mChannel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(
                    NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }


    /**
     * Creates a PendingIntent for the aftercall screen opened from a notification
     */
    private PendingIntent createActivityIntent(Context context, String sSearch, String sPhoneStateData, int screenType, int notifId) {
        DebugLog.debug(logTag, "getActivityIntent: " + sSearch);

        Intent intent = new Intent(context, CallerIdActivity.class);
        // Marks the activity launch as coming from this notification, alongside the search JSON
        // and phone-state string passed on unchanged.
        intent.putExtra("aftercallFromNotification", true);
        intent.putExtra("search", sSearch);
        intent.putExtra("phoneStateData", sPhoneStateData);
        intent.putExtra("notificationId", notifId);
        intent.putExtra("screen_type", screenType);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context.
        // CLEAR_TOP reuses an existing CallerIdActivity in that task instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_FROM_BACKGROUND);

        // The request code is the low 28 bits of the current time, so reminders built at different
        // times get separate PendingIntents. With no update flag, an equal intent and request code would
        // return the existing one with its old extras.
        return PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffffL), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates the broadcast intent to be called when the user dismisses the notification
     */
    private PendingIntent createDismissIntent(Context context, int notifId, String action) {
        try {
            Intent intent = new Intent(context, CallReminderNotificationReceiver.class);
            intent.putExtra("notificationId", notifId);
            String packageName;
            try {
                // Looks up a class and a no-argument method by names decoded from the table, then
                // invokes the method on the context. Its String result becomes the package that
                // the broadcast is limited to.
                byte classKey = encodedData[38];
                Class<?> targetClass = Class.forName(decodeString(classKey, classKey, (byte) (classKey + 1)));
                byte methodKey = (byte) (encodedData[8] - 1);
                packageName = (String) targetClass.getMethod(decodeString(methodKey, methodKey, encodedData[38]), (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // Reflective invoke wraps errors thrown by the target, so the cause is rethrown
                // when there is one to surface the underlying error.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.setPackage(packageName);
            intent.setAction(action);
            // Using notifId as request code with CANCEL_CURRENT gives each notification its own
            // delete intent. It also replaces any earlier one for the same id, so the extra always
            // holds the current id.
            return PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Throwable transThrowable) {
            // Checked throwables leave here undeclared. Exceptions are then caught and logged by
            // showNotification, while Errors propagate.
            throw sneakyThrow(transThrowable);
        }
    }

    /**
     * Gets a Bitmap from a view drawn at its layout size
     */
    public static Bitmap viewToBitmap(View view) {
        // Reads width and height straight from the layout params, so they must be positive pixel
        // sizes. MATCH_PARENT and WRAP_CONTENT are negative, and createBitmap rejects sizes of
        // zero or below.
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width,
                view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays the view out at that size first, so it has bounds before draw renders it onto the
        // bitmap's canvas.
        view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Creates the actual StatusBar notification
     */
    private void showNotification(int notifId, Search search, String sPhoneStateData, String displayName, String title, int screenType, Context context) {
        try {

            CalldoradoCircleImageViewHelper imageViewHelper = new CalldoradoCircleImageViewHelper(context);
            imageViewHelper.setup(false, search, 6);
            // Renders the helper's view to a bitmap so it can serve as the notification's large
            // icon.
            Bitmap btm = viewToBitmap(imageViewHelper.getView());

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "CallReminderNotificationReceiver");
            mBuilder.setLargeIcon(btm);
            mBuilder.setSmallIcon(android.R.drawable.ic_menu_call);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(displayName);
            // Serialises the Search back to JSON for the activity extra, because the intent
            // carries only strings here.
            mBuilder.setContentIntent(createActivityIntent(context, Search.toJson(search).toString(), sPhoneStateData, screenType, notifId));
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(displayName);
            mBuilder.setStyle(bigTextStyle);
            // The dismiss broadcast comes back to onReceive, which removes this notifId from
            // stored notification state.
            mBuilder.setDeleteIntent(createDismissIntent(context, notifId, "com.calldorado.android.intent.NOTIFICATION_DISMISS"));

            // The channel is created before notify so that, on API 26 and later, the notification
            // has a channel to post into.
            createChannel(context);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notifId, mBuilder.build());
        } catch (Exception e) {
            // Any failure while building or posting is only logged, so the result is simply no
            // notification.
            DebugLog.error(logTag, e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug(logTag, "onReceive: starts");
        if (intent != null) {
            // -1 marks a missing id. With it, no notification is shown and a dismiss is ignored,
            // though the search is still saved.
            int notifId = intent.getIntExtra("notificationId", -1);
            String search = intent.getStringExtra("search");
            String sPhoneStateData = intent.getStringExtra("phoneStateData");


            String screenName = intent.getStringExtra("screenName");
            // Defaults to 1 when absent; the value is only logged and forwarded to the activity.
            int screenType = intent.getIntExtra("screen_type", 1);
            if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_SHOW")) {

                Search search1 = null;
                try {
                    // A malformed search string throws JSONException, caught below, so nothing is
                    // shown or saved.
                    search1 = Search.fromJson(new JSONObject(search));
                    DebugLog.debug(logTag, "onReceive: search phone" + search1.toString());

                    String displayName;
                    String name = search1.getName();
                    String phone = search1.getPhone();

                    // Falls back to the raw phone when the formatted phone is empty.
                    if(TextUtils.isEmpty(phone))
                        phone = search1.getRawPhone();

                    if (!TextUtils.isEmpty(name)) {
                        DebugLog.debug(logTag, "notificationBuilder: Name on");
                        // For example, name "Ann" and phone "555" give "Ann 555". With no name the
                        // text is just "555".
                        displayName = name + " " + phone;
                    } else {
                        DebugLog.debug(logTag, "notificationBuilder: No name");
                        displayName = phone;
                    }

                    // Keeps screenName only when it equals one of the two localized reminder
                    // titles. Any other value is replaced by the default reminder title.
                    if (screenName.equals(LocalizedStrings.getInstance(context).reminderTitle)
                            || screenName.equals(LocalizedStrings.getInstance(context).reminderTitleAlternative)) {

                    } else {
                        DebugLog.info(logTag, "screenType " + screenType);
                        screenName = LocalizedStrings.getInstance(context).reminderTitleDefault;

                    }
                    // All three conditions must hold to show anything: a real id, SDK mode with
                    // call reminders enabled, and a non-empty phone after the raw-phone fallback.
                    if (!(notifId == -1)) {
                        if (SdkHelper.isSdkMode(context)
                                && Calldorado.getSettings(context).isCallReminderEnabled()) {
                            if (!TextUtils.isEmpty(phone)) {
                                showNotification(notifId, search1, sPhoneStateData, displayName, screenName, screenType, context);
                            }
                        }
                    }
                    // Runs whenever parsing succeeded, including when the notification was not
                    // shown.
                    ClientConfig mClientConfig = CalldoradoApplication.getInstance(context).getClientConfig();

                    mClientConfig.saveSearch(search1, logTag);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Checked separately from the show branch, since an intent carries only one action.
            if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_DISMISS")) {
                DebugLog.info(logTag, "Notification dismissed");
                if (notifId != -1) {
                    // Drops the id from the stored list and resets its stored state to the literal
                    // none:0.
                    NotificationUtil.removeNotificationId(context, notifId);
                    NotificationUtil.setNotificationState(context, "none:0", notifId);
                }

            }

        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The declared
        // return type only lets callers write throw sneakyThrow(...), and the method never
        // returns.
        throw (T) thrown;
    }
}
