/*
 * Exercises the safety island. Safetysetup switches it on and off behind four contacts and SMS
 * permissions, lists and searches the contacts, and stores up to three ticked numbers in the
 * safety table. It also picks a check interval and a time, kept in PrefsStore keys 49 and 50,
 * while key 48 holds the on flag. Safety is the check that texts the stored contacts unless
 * someone confirms, and phoneService schedules it with AlarmManager from those same keys. Each
 * test starts with four contacts, and on() gives the switched-on screen that most tests build
 * from.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.core.util.DialogActivity;
import app.core.util.PrefsStore;

public class SafetyTest extends AppTest {
    /**
     * These permissions are requested with code 30, and the result arrays below follow this order.
     * on() grants all of them, and the last test denies the fourth, SEND_SMS.
     */
    public static final String[] PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.READ_SMS",
            "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS"};

    @Before
    public void fourContacts() {
        // Four contacts with numbers, enough to pass the three-contact limit.
        contacts("Alice", "138 0000 0001", "Bob", "139 0000 0002", "Carol", "137 0000 0003", "Dave", "136 0000 0004");
    }

    /** The safety island, switched on with the permissions granted. */
    public static Safetysetup on() {
        // The permissions are granted first, so the on/off click switches on at once instead of
        // requesting them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Safetysetup setup = Robolectric.buildActivity(Safetysetup.class).setup().get();
        click(setup, R.id.onoffbtn);
        return setup;
    }

    public static void search(Safetysetup setup, String keyword) {
        ((EditText) setup.findViewById(R.id.searchtext)).setText(keyword);
        // Setting the text alone does not reload the list. Idling the main looper for a second
        // lets any delayed search run before the contacts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void switchingOnNeedsThePermissions() {
        Safetysetup setup = Robolectric.buildActivity(Safetysetup.class).setup().get();
        click(setup, R.id.onoffbtn);
        // Without the permissions the click requests them with code 30, and key 48 is not set to
        // "1".
        assertEquals(30, shadowOf(setup).getLastRequestedPermission().requestCode);
        assertFalse(PrefsStore.read(48).equals("1"));
        // A single denied entry is enough to raise the refusal dialog, even with the other three
        // granted.
        setup.onRequestPermissionsResult(30, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        DialogActivity offer = open(setup, DialogActivity.class);
        assertEquals(setup.getString(R.string.safety_no), text(offer, R.id.message));
        click(offer, R.id.yesbtn);
        back(setup, offer);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With all four granted, the same callback switches on: the flag becomes "1", the list
        // shows, and all four contacts load.
        setup.onRequestPermissionsResult(30, PERMISSIONS, new int[]{0, 0, 0, 0});
        assertEquals("1", PrefsStore.read(48));
        assertEquals(View.VISIBLE, setup.listLayout.getVisibility());
        assertEquals(4, setup.contacts.size());
        click(setup, R.id.onoffbtn);
        assertEquals("0", PrefsStore.read(48));
        assertEquals(View.GONE, setup.listLayout.getVisibility());
    }

    @Test
    public void theSearchReloadsByNameOrNumber() {
        Safetysetup setup = on();
        search(setup, "Bob");
        assertEquals("Bob", setup.contacts.get(0).name);
        assertEquals(1, setup.contacts.size());
        // "137" matches Carol's number, so the search covers numbers as well as names.
        search(setup, "137");
        assertEquals("Carol", setup.contacts.get(0).name);
        // With no match the list is empty and the nocontact view shows the nofind text.
        search(setup, "Zed");
        assertEquals(0, setup.contacts.size());
        assertEquals(setup.getString(R.string.nofind), text(setup, R.id.nocontact));
    }

    @Test
    public void threeContactsAreStoredAndAFourthIsRefused() {
        Safetysetup setup = on();
        // Storing stops at three. Dave is refused: his row stays unticked and a dialog with the
        // maxcontact message opens.
        for (String name : new String[]{"Alice", "Bob", "Carol", "Dave"}) tick(setup, name);
        assertEquals(Arrays.asList("138 0000 0001", "139 0000 0002", "137 0000 0003"), column("select phoneNumber from safety"));
        assertFalse(setup.contacts.get(3).checked);
        assertEquals(setup.getString(R.string.maxcontact), text(open(setup, DialogActivity.class), R.id.message));
        // Unticking Bob deletes only his number and leaves Alice's and Carol's.
        tick(setup, "Bob");
        assertEquals(Arrays.asList("138 0000 0001", "137 0000 0003"), column("select phoneNumber from safety"));
    }

    @Test
    public void thePickersStoreTheIntervalAndTheTime() {
        Safetysetup setup = on();
        click(setup, R.id.datetext);
        SelectRadio days = open(setup, SelectRadio.class);
        SettingsTest.pick(days, 3);
        back(setup, days);
        // Position 3 of the day picker is stored as "3" in key 49 and shown on datetext.
        assertEquals("3", PrefsStore.read(49));
        assertEquals("隔3天", text(setup, R.id.datetext));
        click(setup, R.id.timetext);
        SelectRadio time = open(setup, SelectRadio.class);
        SettingsTest.pick(time, 1);
        back(setup, time);
        // Position 1 of the time picker is stored as "8:00" in key 50.
        assertEquals("8:00", PrefsStore.read(50));
    }

    @Test
    public void clearEmptiesTheTableAndTheTicksAfterYes() {
        Safetysetup setup = on();
        tick(setup, "Alice");
        click(setup, R.id.clearbtn);
        DialogActivity ask = open(setup, DialogActivity.class);
        click(ask, R.id.yesbtn);
        back(setup, ask);
        assertEquals(0, column("select phoneNumber from safety").size());
        assertFalse(setup.contacts.get(0).checked);
    }

    @Test
    public void theTestOpensTheCheckWhichTextsTheContactsUnlessConfirmed() {
        Safetysetup setup = on();
        // With no contact ticked, the test button only shows the nosafetymen notice.
        click(setup, R.id.safetytestbtn);
        assertEquals(setup.getString(R.string.nosafetymen), text(open(setup, DialogActivity.class), R.id.message));
        tick(setup, "Alice");
        click(setup, R.id.safetytestbtn);
        Safety check = open(setup, Safety.class);
        // Idling a minute lets the unanswered check run its course: it texts the ticked number and
        // finishes.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("138 0000 0001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(check.isFinishing());

        // The last SMS is cleared so that the assertNull below shows that tapping yes stopped the
        // text.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        click(setup, R.id.safetytestbtn);
        click(open(setup, Safety.class), R.id.yesbtn);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void leavingWhileOnNeedsATickedContact() {
        Safetysetup setup = on();
        // While the island is on with nobody ticked, back does not finish, and a dialog containing
        // the closesafe text opens.
        setup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(setup.isFinishing());
        assertTrue(text(open(setup, DialogActivity.class), R.id.message).contains(setup.getString(R.string.closesafe)));
        tick(setup, "Alice");
        click(setup, R.id.returnbtn);
        assertTrue(setup.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS[3]);
        setup = Robolectric.buildActivity(Safetysetup.class).setup().get();
        setup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void theServiceSchedulesTheCheckWhileOnAndCancelsItWhenOff() {
        // The three keys are written directly, without the screen, before the service starts.
        PrefsStore.write("1", 48);
        PrefsStore.write("2", 49);
        PrefsStore.write("8:00", 50);
        Robolectric.buildService(phoneService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every three days for the stored "2", first fires at 8 o'clock local
        // time, and opens Safety through its PendingIntent.
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(Safety.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        PrefsStore.write("0", 48);
        // With the flag at "0", a new start command leaves no alarms scheduled.
        Robolectric.buildService(phoneService.class).create().startCommand(0, 2);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
