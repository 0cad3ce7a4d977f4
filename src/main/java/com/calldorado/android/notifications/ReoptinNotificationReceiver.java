/*
 * Shows a reoptin notification that opens the host app, and receives its own dismissal. onReceive
 * acts only when the client config has reoptin enabled. The show action posts the notification
 * unless SDK mode is on without reoptin notifications allowed, while the dismiss action is only
 * logged. Title, text and button text come from localized strings, with #APP_NAME replaced by the
 * app name. The package name for the launch and dismiss intents is obtained reflectively, through
 * names decoded from encodedData and seed, which the static initializer sets.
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

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.XMLAttributes;
import com.calldorado.util.SdkHelper;

public class ReoptinNotificationReceiver extends BroadcastReceiver {

	/**
	 * Also serves as the channel name and description.
	 */
	private static final String logTag = ReoptinNotificationReceiver.class.getSimpleName();
	
	private void showNotification(Context context, int notifId) {
		try {
			XMLAttributes xml = XMLAttributes.getInstance(context);
			// Null logo bytes fail on .length and are caught below. Bytes that do not decode as an
			// image make decodeByteArray return null, leaving no large icon.
			byte[] logoDrawableByteArray =
				xml.getLogoBytes();
			Bitmap logoDrawable =
					BitmapFactory.decodeByteArray(logoDrawableByteArray, 0, logoDrawableByteArray.length);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context, "ReoptinNotificationReceiver");
			mBuilder.setLargeIcon(logoDrawable);
			mBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);
			// Every #APP_NAME in the localized title is replaced with the app name.
			mBuilder.setContentTitle(LocalizedStrings.getInstance(context).reoptinTitle.replace("#APP_NAME", SdkHelper.getAppName(
							context)));
			mBuilder.setContentText(getTitle(context));
			mBuilder.setContentIntent(createLaunchIntent(context));
			mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			// Request code 0 and no update flag make this second createLaunchIntent call return the same
			// PendingIntent as the content intent.
			mBuilder.addAction(android.R.drawable.ic_menu_directions, getButtonText(context),
					createLaunchIntent
							(context));


			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(getTitle(context));
			mBuilder.setStyle(bigTextStyle);

			// The delete intent comes back to this receiver, where the dismiss action is only
			// logged.
			mBuilder.setDeleteIntent(createDismissIntent(context, notifId, "com.calldorado.android"
					+ ".intent.NOTIFICATION_DISMISS"));

			createChannel(context);

			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(notifId, mBuilder.build());
		} catch (Exception e) {
			DebugLog.error(logTag, e.getMessage());
		}
	}

	private static CharSequence getButtonText(Context context) {
		String buttonText = LocalizedStrings.getInstance(context).reoptinButtonText;
		// SDK mode switches to the SDK variant of the localized button text.
		if (SdkHelper.isSdkMode(context)) {
			buttonText = LocalizedStrings.getInstance(context).reoptinButtonTextSdk;
		}
		return buttonText;
	}

	private static String getTitle(Context context) {
		String title = LocalizedStrings.getInstance(context).reoptinMessage;
		// Same SDK-mode switch as getButtonText, applied to the message before #APP_NAME is
		// replaced.
		if (SdkHelper.isSdkMode(context)) {
			title = LocalizedStrings.getInstance(context).reoptinMessageSdk;
		}
		title = title.replace("#APP_NAME", SdkHelper.getAppName(context));
		return title;
	}

	/**
	 * Creates the broadcast PendingIntent sent to this receiver when the notification is dismissed
	 */
	private static PendingIntent createDismissIntent(Context context, int notifId,
			String action) {
        try {
            Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
            intent.putExtra("notificationId", notifId);
            String packageName;
            try {
                // Masking with 7 keeps the low three bits, so classKey is 0 to 7 whatever seed
                // holds.
                byte classKey = (byte) (seed & 7);
                Class<?> targetClass = Class.forName(decodeString(classKey, classKey, (byte) -classKey));
                byte methodKey = encodedData[38];
                packageName = (String) targetClass.getMethod(
                        decodeString(methodKey, methodKey, encodedData[4]), (Class<?>[]) null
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
            // Limits the dismiss broadcast to the package returned by the reflective call.
            intent.setPackage(packageName);
            intent.setAction(action);
            // notifId as request code with CANCEL_CURRENT replaces an earlier delete intent for
            // the same id, so its extra stays current.
            return PendingIntent.getBroadcast(context, notifId, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Throwable transThrowable) {
            // Rethrows undeclared. Exceptions reach showNotification's catch and are logged there.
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
				byte classKey = (byte) (seed & 7);
				// Same reflective package lookup as createDismissIntent, with keys from seed and
				// encodedData.
				Class<?> targetClass = Class.forName(decodeString(classKey, classKey, (byte) -classKey));
				byte methodKey = encodedData[38];
				packageName = (String) targetClass.getMethod(decodeString(methodKey, methodKey, encodedData[4]), (Class<?>[]) null).invoke(context, (Object[]) null);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			// Boolean extra that marks the launch as coming from this notification.
			launchIntent.putExtra("reOptinFromNotification", true);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// NEW_TASK with CLEAR_TASK clears the app's existing task before launching. With
			// request code 0 and no update flag, an existing PendingIntent is reused without updating its
			// extras.
			return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
		} catch (Throwable transThrowable) {
			throw sneakyThrow(transThrowable);
		}
	}

	private static void createChannel(Context context) {
		// Channels exist only from API 26; the id below must match the builder's channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = logTag;
			String description = logTag;
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			String channelId =
					"ReoptinNotificationReceiver";

			NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

			mChannel.setDescription(description);

			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(mChannel);
		}
	}

	/**
	 * Shows the re-optin notification or handles its dismissal
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		// The client config is read before the intent null check, so the check on isReoptinEnabled
		// gates both actions.
		ClientConfig mClientConfig = CalldoradoApplication.getInstance(c).getClientConfig();
		if (intent != null && mClientConfig.isReoptinEnabled()) {
			if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_SHOW")) {
				// Shows when not in SDK mode, or in SDK mode only if the settings allow reoptin
				// notifications.
				if (!SdkHelper.isSdkMode(c) || (SdkHelper.isSdkMode(c) && Calldorado.getSettings(c).isReoptinNotificationAllowed())) {
					// A missing id falls back to 0, so such notifications share and replace one
					// slot.
					showNotification(c, intent.getIntExtra("notificationId", 0));
				}
			}

			if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_DISMISS")) {
				DebugLog.info(logTag, "Notification dismissed");
			}
		}
	}

	/**
	 * Table read by decodeString and, at index 38, used directly as a key.
	 */
	public static byte[] encodedData = null;

	/**
	 * Only its low three bits are used, as a decode key.
	 */
	public static int seed = 0;

	static {
		initData();
	}

	private static void initData() {
		encodedData = new byte[]{112,-122,-85,-19,21,-2,22,5,2,3,-46,61,20,7,14,-7,17,14,-62,29,52,7,14,-7,27,4,6,23,-28,25,10,16,-2,14,6,-15,27,20,0};
		seed = 217;
	}

	// Decodes a string from encodedData
	private static String decodeString(byte valueKey, byte lengthKey, int indexKey) {
		// Length is lengthKey * 9 + 14, so key 0 gives 14 characters and key 1 gives 23. The read
		// position starts at indexKey + 4.
		int index = indexKey + 4;
		int value = 103 - valueKey * 6;
		byte[] source = encodedData;
		int length = lengthKey * 9 + 14;
		byte[] byteBuffer = new byte[length];
		int i;
		if (source == null) {
			value = value + index - 8;
			i = 0;
		} else {
			i = 0;
		}
		while (true) {
			// The position advances before any read, so the first table byte used is at indexKey +
			// 5.
			index++;
			int next = i + 1;
			byteBuffer[i] = (byte) value;
			if (next == length) {
				return new String(byteBuffer, 0);
			}
			// Each step adds the table byte minus 8 to the running value.
			value = value + source[index] - 8;
			i = next;
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast throws the original throwable unchanged; the method never returns.
		throw (T) thrown;
	}
}
