/*
 * Lazily created shared holder of fixed English texts; the context passed to getInstance is
 * ignored.
 */
package strings;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's texts, in English.
 */
public class LocalizedStrings {

    private static LocalizedStrings instance;

    public final String reminderTitle = "Call reminder";
    public final String reminderTitleAlternative = "Remember to call back";
    public final String reminderTitleDefault = "Reminder";
    public final String reoptinTitle = "#APP_NAME needs your attention";
    public final String reoptinMessage = "Allow #APP_NAME to show who is calling you.";
    public final String reoptinMessageSdk = "Finish setting up #APP_NAME to see who is calling you.";
    public final String reoptinButtonText = "Allow";
    public final String reoptinButtonTextSdk = "Set up";
    public final String updateTitle = "Update";
    public final String updateMessage = "app_name was updated. Tap to see what is new.";

    public static synchronized LocalizedStrings getInstance(Context context) {
        if (instance == null) {
            instance = new LocalizedStrings();
        }
        return instance;
    }
}
