/*
 * Robolectric tests that send real broadcast intents to ActionReceiver and check what its chain
 * leaves behind: the communication and upgrade preference files, the events database and
 * ClientConfig's package records. The Fresh rule runs around every test. Two tests expect an
 * ArrayIndexOutOfBoundsException from the receiver and check what happened before it was thrown.
 */
package com.email.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.actionreceiver.ActionReceiver;
import com.calldorado.data.PackageRecord;
import com.calldorado.data.RecordStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionChainTest {

    @Rule
    public final Fresh fresh = new Fresh();

    /**
     * Most actions carry this prefix; PACEMAKER is also tested bare, so both spellings must reach
     * the receiver.
     */
    private static final String PREFIX = "com.calldorado.android.intent.";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ActionReceiver receiver = new ActionReceiver();

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void theManifestSendsEachActionToTheReceiver() {
        for (String action : new String[]{PREFIX + "CONTACT_MANUAL", PREFIX + "PACEMAKER", "PACEMAKER",
                PREFIX + "SPAM_REQUEST", PREFIX + "TRIGGER_SEND", Intent.ACTION_MY_PACKAGE_REPLACED}) {
            // The query is limited to this package; get(0) throws when no receiver matches, so a
            // missing filter fails here before the assertion.
            ResolveInfo info = context.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(context.getPackageName()), 0).get(0);
            // The action is the assertion message, so a failure names the action that went to
            // another receiver.
            assertEquals(action, ActionReceiver.class.getName(), info.activityInfo.name);
        }
    }

    @Test
    public void contactManualStartsTheManualContactRequest() {
        receiver.onReceive(context, new Intent(PREFIX + "CONTACT_MANUAL").putExtra("contact-manual-data", "{\"name\":\"Ann\"}"));
        // The chain ends at the communication service, whose last action and label are read back
        // from the calldorado_communication preferences.
        assertEquals("contact-manual", prefs("calldorado_communication").getString("last_action", null));
        assertEquals("ContactManualReceiver", prefs("calldorado_communication").getString("last_from", null));
    }

    @Test
    public void triggerSendPassesTheWholeChainAndSendsTheTrigger() {
        // TRIGGER_SEND belongs to the last link, so this intent must pass all four earlier links
        // untouched to produce the trigger-send action.
        receiver.onReceive(context, new Intent(PREFIX + "TRIGGER_SEND").putExtra("from", "test"));
        assertEquals("trigger-send", prefs("calldorado_communication").getString("last_action", null));
        assertEquals("TriggerSendReceiver", prefs("calldorado_communication").getString("last_from", null));
    }

    @Test
    public void spamRequestStoresTheEventAndSendsIt() {
        // screen_type 3 is expected to be stored as the MISSED type, with the number and status
        // copied as given.
        receiver.onReceive(context, new Intent(PREFIX + "SPAM_REQUEST").putExtra("screen_type", 3)
                .putExtra("spam-number", "+4512345678").putExtra("spam-status", "spam"));
        // Opened read-only from the database file, so the test sees only rows the handler actually
        // wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("calldorado_events.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor events = db.rawQuery("select type, source, status, phone from events", null)) {
            assertTrue(events.moveToFirst());
            assertEquals("MISSED", events.getString(0));
            assertEquals("SPAM", events.getString(1));
            assertEquals("spam", events.getString(2));
            assertEquals("+4512345678", events.getString(3));
        } finally {
            db.close();
        }
        assertEquals("spam-add", prefs("calldorado_communication").getString("last_action", null));
    }

    @Test
    public void myPackageReplacedStartsTheUpgradeAndPackageReplacedFailsAtTheEmptyKeyTable() {
        // Only the started_from label is checked for MY_PACKAGE_REPLACED, which names this app and
        // needs no data uri.
        receiver.onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals("PackageReplacedHandler", prefs("calldorado_upgrade").getString("started_from", null));

        // PACKAGE_REPLACED is a different action from MY_PACKAGE_REPLACED and carries the other
        // app's name as a package: uri.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> receiver.onReceive(context, replaced));
    }

    @Test
    public void pacemakerIgnoresItsOwnClientAndFailsAtTheEmptyKeyTableAfterRecordingAnother() {
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        // A pacemaker naming this app's own clid records nothing, so the record store stays null.
        receiver.onReceive(context, new Intent("PACEMAKER").putExtra("CALLDORADO_PACKAGES_EXTRA_3", config.getClid()));
        assertNull(config.getRecordStore());

        PackageRecord other = new PackageRecord("other-clid", 0);
        // Seeds a store holding one record for other-clid with lastSeen 0, so any later update is
        // visible.
        config.setRecordStore(new RecordStore(new Date(), Collections.singletonList(other)));
        Intent pacemaker = new Intent(PREFIX + "PACEMAKER").putExtra("CALLDORADO_PACKAGES_EXTRA_3", "other-clid");
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> receiver.onReceive(context, pacemaker));
        // lastSeen has moved past 0, so the record was updated before the exception stopped the
        // chain.
        assertTrue(other.getLastSeen() > 0);
    }
}
