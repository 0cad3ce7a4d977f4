/*
 * Drives the CustomEmails screen under Robolectric. Entries are added through the dialog that
 * yeniEkle opens, opened with a tap, and edited or deleted through a long press; the help, home
 * and back actions are also checked. The answer helper fills the latest AlertDialog and presses a
 * button, then runs the main looper so posted work has happened before the assertions. The row
 * helper builds a list row straight from the adapter to read its title. Persistence is checked by
 * reading CustomEmailDatabase directly, and the Fresh rule resets process-wide singletons before
 * each test.
 */
package com.email.email;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomEmailsTest {

    @org.junit.Rule
    public final Fresh fresh = new Fresh();

    /**
     * setup() runs create, start and resume, so the screen has already loaded its entries when the
     * activity is returned.
     */
    private static CustomEmails start() {
        return Robolectric.buildActivity(CustomEmails.class).setup().get();
    }

    /** Types into the two fields of the dialog now showing and presses its button. */
    private static void answer(String title, String url, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null title means the dialog has no fields to fill, as for the long-press choice and
        // delete dialogs. Only the button is pressed then, and url is ignored.
        if (title != null) {
            // Expects the dialog's custom view to be a LinearLayout whose first child is the title
            // field and whose second is the URL field.
            LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
            ((EditText) fields.getChildAt(0)).setText(title);
            ((EditText) fields.getChildAt(1)).setText(url);
        }
        dialog.getButton(button).performClick();
        // Idles the main looper so any work the click posted has run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String row(CustomEmails activity, int position) {
        ListView list = activity.findViewById(R.id.lvEmails);
        // Asks the adapter for a fresh row view at that position instead of reading a child of the
        // ListView, so the title can be read regardless of which rows the list has laid out.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.tvEmailTitle)).getText().toString();
    }

    @Test
    public void addsAnEmailThatTheListShowsAndOpens() {
        CustomEmails activity = start();
        // With no entries the help view is visible; the first saved entry hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listViewEmailHelp).getVisibility());

        // The click handler is called directly with a null view, which the test shows it does not
        // need.
        activity.yeniEkle(null);
        answer("Work", "https://mail.example.org/", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.new_custom_email), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.listViewEmailHelp).getVisibility());
        assertEquals("Work", row(activity, 0));

        ListView list = activity.findViewById(R.id.lvEmails);
        // Tapping position 0 starts CustomEmailOpen with the title under baslik and the URL under
        // url, and finishes this screen.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomEmailOpen.class.getName(), opened.getComponent().getClassName());
        assertEquals("Work", opened.getStringExtra("baslik"));
        assertEquals("https://mail.example.org/", opened.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBlankTitleOrUrlIsRefusedWithAToast() {
        CustomEmails activity = start();
        activity.yeniEkle(null);
        // One attempt has an empty title and one has an empty URL. Each shows the
        // type_in_all_areas toast, so there are two toasts in all and nothing is stored.
        answer("", "https://mail.example.org/", DialogInterface.BUTTON_POSITIVE);
        activity.yeniEkle(null);
        answer("Work", "", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.type_in_all_areas), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(new CustomEmailDatabase(activity).getEmails().isEmpty());
    }

    @Test
    public void longPressEditsOrDeletesTheEntry() {
        // Entries are stored before the activity starts so it lists them on creation, with Home at
        // position 0 and Work at 1.
        CustomEmailDatabase store = new CustomEmailDatabase(RuntimeEnvironment.getApplication());
        store.insertEmail("Home", "https://home.example.org/");
        store.insertEmail("Work", "https://work.example.org/");
        CustomEmails activity = start();
        ListView list = activity.findViewById(R.id.lvEmails);

        // Long press on Work: the neutral button of the choice dialog opens the edit dialog, and
        // its positive button saves in place. Position 1 becomes Office while Home keeps position
        // 0, and the list shows the new title.
        activity.onItemLongClick(list, null, 1, 0);
        answer(null, null, DialogInterface.BUTTON_NEUTRAL);
        answer("Office", "https://office.example.org/", DialogInterface.BUTTON_POSITIVE);
        List<ContentValues> emails = store.getEmails();
        assertEquals("Office", emails.get(1).getAsString("title"));
        assertEquals("https://office.example.org/", emails.get(1).getAsString("url"));
        assertEquals("Home", emails.get(0).getAsString("title"));
        assertEquals("Office", row(activity, 1));

        // A long press followed by the positive button deletes the entry; with one entry left the
        // help view stays hidden.
        activity.onItemLongClick(list, null, 0, 0);
        answer(null, null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, store.getEmails().size());
        assertEquals("Office", store.getEmails().get(0).getAsString("title"));
        assertEquals(View.GONE, activity.findViewById(R.id.listViewEmailHelp).getVisibility());

        // Deleting the last entry empties the store and brings the help view back.
        activity.onItemLongClick(list, null, 0, 0);
        answer(null, null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.getEmails().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listViewEmailHelp).getVisibility());
    }

    @Test
    public void helpHomeAndBack() {
        CustomEmails activity = start();
        // The help dialog's view is a LinearLayout of four children, and the first one reads
        // add_new_email.
        activity.yardimaGit(null);
        LinearLayout help = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(activity.getString(R.string.add_new_email), ((TextView) help.getChildAt(0)).getText().toString());
        assertEquals(4, help.getChildCount());

        activity.anaSayfa(null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second activity is used for back so its started-activity queue holds only the intent
        // from onBackPressed.
        CustomEmails other = start();
        other.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }
}
