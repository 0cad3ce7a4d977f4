/*
 * Shows an update notification with the host app's logo, a localized title and a message, and
 * receives its own dismissal. onReceive ignores intents without an action. The show action posts
 * only when the intent asks to skip conditions or ConditionUtil allows "notification", and the
 * dismiss action is only logged. Tapping opens the app's launch activity, and the notification
 * cancels itself on tap. The package name for both PendingIntents comes from a method looked up by
 * names decoded from encodedData and seed.
 */
package com.calldorado.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import strings.LocalizedStrings;

import com.calldorado.android.DebugLog;
import com.calldorado.android.XMLAttributes;
import com.calldorado.util.ConditionUtil;
import com.calldorado.util.SdkHelper;

public class UpdateNotificationReceiver extends BroadcastReceiver {

	private static final String logTag = UpdateNotificationReceiver.class.getSimpleName();

	private static void createChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = logTag;
			String description = logTag;
			// The channel id below must match the one given to the builder in showNotification.
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			String channelId =
					"UpdateNotificationReceiver";

			NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

			mChannel.setDescription(description);

			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(mChannel);
		}
	}

	private static String getTitle(Context context) {
		String title = LocalizedStrings.getInstance(context).updateMessage;
		// The placeholder here is the literal app_name rather than #APP_NAME, and every occurrence
		// is replaced.
		title = title.replace("app_name", SdkHelper.getAppName(context));
		return title;
	}

	/**
	 * Creates the broadcast PendingIntent sent to this receiver when the notification is dismissed
	 */
	private static PendingIntent createDismissIntent(Context context, int notifId,
			String action) {
        try {
            Intent intent = new Intent(context, UpdateNotificationReceiver.class);
            intent.putExtra("notificationId", notifId);
            String packageName;
            try {
                // Masking with 1 gives 0 or 1, so the decoded class name is 14 or 23 characters
                // long.
                byte lengthKey = (byte) (seed & 1);
                byte classKey = encodedData[38];
                // This decodeString takes its keys in the order length, index, value, unlike the
                // other receivers.
                Class<?> targetClass = Class.forName(decodeString(lengthKey, classKey, (byte) (classKey + 1)));
                byte methodKey = encodedData[38];
                packageName = (String) targetClass.getMethod(
                        decodeString(methodKey, (byte) (methodKey + 1), encodedData[38]),
                                (Class<?>[]) null
                ).invoke(
                        context, (Object[]) null
                );
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.setPackage(packageName);
            intent.setAction(action);
            // notifId as request code with CANCEL_CURRENT replaces any earlier delete intent for
            // that id.
            return PendingIntent.getBroadcast(context, notifId, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Throwable transThrowable) {
            throw sneakyThrow(transThrowable);
        }
	}

	/**
	 * Creates the PendingIntent for the main activity on click
	 */
	private static PendingIntent createLaunchIntent(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			String packageName;
			try {
				byte lengthKey = (byte) (seed & 1);
				byte classKey = encodedData[38];
				Class<?> targetClass = Class.forName(decodeString(lengthKey, classKey, (byte) (classKey + 1)));
				byte methodKey = encodedData[38];
				packageName = (String) targetClass.getMethod(decodeString(methodKey, (byte) (methodKey + 1), encodedData[38]), (Class<?>[]) null).invoke(context, (Object[]) null);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// Yields null when the package has no launcher activity, which the check below
			// handles.
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			if (launchIntent != null) {
				DebugLog.debug(logTag, "getActivityIntent: Could find a main activity for "
						+ "current package.");

				launchIntent.putExtra("updateOptinFromNotification", true);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Request code 0 with no update flag returns an existing matching PendingIntent as
				// is.
				return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
			}
			DebugLog.debug(logTag, "getActivityIntent: Could NOT find main activity for "
					+ "package.");
			// A null result leaves the notification with no content intent, so tapping it opens
			// nothing.
			return null;
		} catch (Throwable transThrowable) {
			throw sneakyThrow(transThrowable);
		}
	}

	private void showNotification(Context context, int notifId) {
		try {

			XMLAttributes attributes =
					XMLAttributes.getInstance(context);
			byte[] logoDrawableByteArray =
					attributes.getLogoBytes();
			Bitmap logoDrawable =
					BitmapFactory.decodeByteArray(logoDrawableByteArray, 0, logoDrawableByteArray.length);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context, "UpdateNotificationReceiver");
			mBuilder.setLargeIcon(logoDrawable);
			mBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);
			mBuilder.setContentTitle(LocalizedStrings.getInstance(context).updateTitle);
			mBuilder.setContentText(getTitle(context));
			mBuilder.setContentIntent(createLaunchIntent(context));
			mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(getTitle(context));
			mBuilder.setStyle(bigTextStyle);

			mBuilder.setDeleteIntent(createDismissIntent(context, notifId, "com.calldorado.android"
					+ ".intent.NOTIFICATION_DISMISS"));
			// Removes the notification when the user taps it.
			mBuilder.setAutoCancel(true);

			createChannel(context);

			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(notifId, mBuilder.build());
		} catch (Exception e) {
			DebugLog.error(logTag, e.getMessage());
		}
	}

	/**
	 * Shows the update notification or handles its dismissal
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		DebugLog.info(logTag, "onReceive");
		// The action is checked for null before equals is called on it.
		if (null != intent && null != intent.getAction()) {
			if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_SHOW")) {
				// The skipConditions extra, false by default, bypasses the ConditionUtil check.
				if ((intent.getBooleanExtra("skipConditions", false))
						|| ConditionUtil.isAllowed(c, "notification")) {
					// A missing id falls back to 0.
					showNotification(c, intent.getIntExtra("notificationId", 0));
				}
			}

			if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_DISMISS")) {
				DebugLog.info(logTag, "Notification dismissed");
			}
		}
	}

	/**
	 * Table read by decodeString. Its entry 38 also serves directly as a key.
	 */
	public static byte[] encodedData = null;

	/**
	 * Only its lowest bit is used, as a length key.
	 */
	public static int seed = 0;

	static {
		initData();
	}

	private static void initData() {
		encodedData = new byte[]{50,120,-94,37,-21,2,-22,-5,-2,-3,46,-61,-20,-7,-14,7,-17,-14,62,-29,-52,-7,-14,7,-27,-4,-6,-23,28,-25,-10,-16,2,-14,-6,15,-27,-20,0};
		seed = 199;
	}

	// Decodes a string from encodedData
	private static String decodeString(byte lengthKey, int indexKey, byte valueKey) {
		// Start position is indexKey * 22 + 4 and length is lengthKey * 9 + 14. For example, keys
		// 1 and 1 read from position 26 and give 23 characters.
		int index = indexKey * 22 + 4;
		int length = lengthKey * 9 + 14;
		byte[] source = encodedData;
		int value = 103 - valueKey * 6;
		byte[] byteBuffer = new byte[length];
		int last = length - 1;
		int i;
		if (source == null) {
			i = 0;
			value = index++ + -value - 8;
		} else {
			i = 0;
		}
		while (true) {
			byteBuffer[i] = (byte) value;
			if (i == last) {
				return new String(byteBuffer, 0);
			}
			i++;
			byte delta = source[index];
			index++;
			// Unlike the other receivers, each step subtracts the table byte and then 8.
			value = value + -delta - 8;
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the original throwable unchanged; callers' throw statements
		// exist only for the compiler.
		throw (T) thrown;
	}
}
