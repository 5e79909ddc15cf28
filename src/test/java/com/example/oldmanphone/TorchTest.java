/*
 * Tests the home screen's torch cell. With the flash feature and CAMERA granted, a click opens the
 * camera in torch mode, speaks a sentence and swaps the icon; a second click releases the camera;
 * and destroying the activity releases a camera left open. Without the flash feature the cell is
 * hidden, a refused permission leads to the settings page, and a camera that cannot open shows a
 * notice. withFlash and icon are helpers, and NoCamera makes every Camera.open fail.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import app.core.util.DialogActivity;
import app.core.util.SpeechHelper;

public class TorchTest extends AppTest {
    /** A device whose camera can't be opened. */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("no camera");
        }
    }

    public static void withFlash(boolean flash) {
        // The cell's visibility follows this feature as it stands when the activity is built, as
        // the end of the first test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
    }

    public static int icon(MainActivity main) {
        // Reads the drawable resource the icon was made from, which is how the tests tell torch
        // from torch_off.
        return shadowOf(main.torchImage.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTorchGoesOnWithASpokenSentenceAndOffAgain() {
        withFlash(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = home();
        click(main, R.id.led_layout);
        // The camera is kept in a local so its release can still be checked after main.camera is
        // cleared.
        Camera camera = main.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(R.drawable.torch, icon(main));
        assertEquals("手电筒已打开", shadowOf(SpeechHelper.tts).getLastSpokenText());

        click(main, R.id.led_layout);
        // Turning the torch off clears the field and releases the same camera object.
        assertNull(main.camera);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(R.drawable.torch_off, icon(main));

        click(main, R.id.led_layout);
        camera = main.camera;
        // Destroying the activity through mainController while the torch is on releases the
        // camera.
        mainController.destroy();
        assertTrue(shadowOf(camera).isReleased());

        withFlash(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A newly built activity without the flash feature hides the torch cell.
        assertEquals(View.GONE, main.findViewById(R.id.led_layout).getVisibility());
    }

    @Test
    public void aRefusedPermissionOffersTheSettingsPageAndAGrantRetries() {
        withFlash(true);
        MainActivity main = home();
        click(main, R.id.led_layout);
        // Without CAMERA, the click requests it with code 10.
        assertEquals(10, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.CAMERA};
        main.onRequestPermissionsResult(10, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        DialogActivity offer = open(main, DialogActivity.class);
        click(offer, R.id.yesbtn);
        back(main, offer);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the same callback retries and turns the torch on, as the icon shows.
        main.onRequestPermissionsResult(10, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(R.drawable.torch, icon(main));
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void noCameraShowsTheCameraNotice() {
        withFlash(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = home();
        // Permission and flash are both present, so the failure comes only from NoCamera's open.
        // The notice opens and the icon stays off.
        click(main, R.id.led_layout);
        DialogActivity notice = open(main, DialogActivity.class);
        assertEquals(main.getString(R.string.camera_no), text(notice, R.id.message));
        assertEquals(R.drawable.torch_off, icon(main));
    }
}
