/*
 * Covers calling from the launcher: ticking contacts in Mainphone to pin them on home, calling
 * through a contact cell's armed call button, and the permission path when CALL_PHONE is refused.
 * nextCall reads the activity intents started anywhere in the application, which is where the call
 * intents land.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.core.util.DialogActivity;

public class PhoneTest extends AppTest {
    public static Intent nextCall() {
        // Reads the application's queue of started activities, so it catches an intent whichever
        // activity started it; each read removes that intent from the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTickedContactGoesOnHomeAndItsCellArmsTheCallButton() {
        // The contact with an empty number is left out of Mainphone's list, so the list holds two
        // rows.
        contacts("Alice", "138 0000 0001", "Bob", "139 0000 0002", "Nobody", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        MainActivity main = home();
        click(main, R.id.tel_layout);
        Mainphone phone = open(main, Mainphone.class);
        ListView list = (ListView) phone.findViewById(R.id.listView1);
        assertEquals(2, list.getCount());
        // Row 1 is Bob, so tapping it starts a call to his number at once.
        list.performItemClick(null, 1, 1);
        assertEquals("tel:139 0000 0002", nextCall().getDataString());
        tick(phone, "Alice");
        phone.finish();
        back(main, phone);

        // Alice's pinned cell is inserted before the last cell of page 1.
        assertEquals(Arrays.asList("设置", "计算器", "Alice", "选择程序"), page(main, 1));
        cell(main, 1, "Alice").performClick();
        // Tapping the contact cell shows the call button and puts the number in the info text; the
        // button then calls that number.
        assertEquals(View.VISIBLE, main.callButton.getVisibility());
        assertTrue(main.infoText.getText().toString().contains("138 0000 0001"));
        click(main, R.id.callbtn);
        Intent call = nextCall();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:138 0000 0001", call.getDataString());
    }

    @Test
    public void dialAsksForThePermissionAndOffersTheSettingsPageWhenRefused() {
        MainActivity main = home();
        // The tag is set directly, which arms the button without a contact. CALL_PHONE is not
        // granted, so the click asks for it with request code 16.
        main.callButton.setTag("10086");
        click(main, R.id.callbtn);
        assertEquals(16, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.CALL_PHONE};
        // The permission is granted in the application shadow as well as being reported as granted
        // in the result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(16, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:10086", nextCall().getDataString());

        // A refusal under the same request code opens a dialog whose yes button starts the app's
        // system details page.
        main.onRequestPermissionsResult(16, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        DialogActivity offer = open(main, DialogActivity.class);
        assertEquals(main.getString(R.string.call_phone_no), text(offer, R.id.message));
        click(offer, R.id.yesbtn);
        back(main, offer);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
