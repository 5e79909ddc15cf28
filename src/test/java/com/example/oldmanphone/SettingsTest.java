/*
 * Tests the settings screen reached from home. The background choice sets the home grid's column
 * count and the source of the background image, and a one-time hint leads to the overlay
 * permission page. Wallpaper makes WallpaperManager.getDrawable return a fixed 200-pixel-wide
 * image, so the cached background's width tells which source was used. pick and chooseBackground
 * drive the list screens and return home, and other test classes reuse pick.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import app.core.util.AppConfig;
import app.core.util.DialogActivity;
import app.core.util.PrefsStore;

public class SettingsTest extends AppTest {
    /** The device's wallpaper: 200 x 100 pixels. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(null, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }
    }

    public static void pick(Activity listScreen, int position) {
        ListView list = (ListView) listScreen.findViewById(R.id.listView1);
        // performItemClick runs the list's click listener. Idling the looper afterwards runs
        // anything it posted before the caller reads the outcome.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Settings, background, the choice at position, and back home. */
    public void chooseBackground(MainActivity main, int position) {
        click(main, R.id.setup_layout);
        setting settings = open(main, setting.class);
        pick(settings, 0);
        SelectRadio radio = open(settings, SelectRadio.class);
        // The radio list opens with the choice stored in key 6 already checked.
        assertEquals(Integer.parseInt(PrefsStore.read(6)), ((ListView) radio.findViewById(R.id.listView1)).getCheckedItemPosition());
        pick(radio, position);
        // The choice comes back with result code 60 and a title. The titles are looked up in this
        // array for positions 0, 1 and 2 in that order.
        assertEquals(60, shadowOf(radio).getResultCode());
        assertEquals(radio.getString(new int[]{R.string.wallpaper, R.string.builtin, R.string.builtin_two}[position]),
                shadowOf(radio).getResultIntent().getStringExtra("title"));
        back(settings, radio);
        settings.finish();
        back(main, settings);
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void theBackgroundChoicesSetTheColumnsAndTheWallpaper() throws Exception {
        MainActivity main = home();
        chooseBackground(main, 1);
        // Choice 1 gives three columns and six cells on page 0; choice 2 below gives two columns
        // and four cells.
        assertEquals(3, MainActivity.pageSize);
        assertEquals(6, page(main, 0).size());
        chooseBackground(main, 2);
        assertEquals("2", PrefsStore.read(6));
        assertEquals(2, MainActivity.pageSize);
        assertEquals(4, page(main, 0).size());

        // Without storage permission the built-in image is cached in the wallpaper's place.
        File cache = new File(AppConfig.appDir, "screenimgae.jpg");
        chooseBackground(main, 0);
        assertEquals(3, MainActivity.pageSize);
        // 320 is the built-in image's width, while the wallpaper is 200 wide.
        assertEquals(320, BitmapFactory.decodeFile(cache.getPath()).getWidth());

        // The cache is deleted so that the width read next can only come from a fresh write by
        // applyBackground.
        assertTrue(cache.delete());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.applyBackground();
        assertEquals(200, BitmapFactory.decodeFile(cache.getPath()).getWidth());
    }

    @Test
    public void theOverlayHintIsOfferedOnceAndOpensThePermissionPage() {
        MainActivity main = home();
        click(main, R.id.setup_layout);
        setting settings = open(main, setting.class);
        pick(settings, 2);
        // Item 2 of the settings list opens Safetysetup.
        assertEquals(Safetysetup.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.finish();
        back(main, settings);
        // After returning home from settings, the overlay hint opens, and its yes button starts
        // the overlay permission page.
        DialogActivity hint = open(main, DialogActivity.class);
        click(hint, R.id.yesbtn);
        back(main, hint);
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        // canDrawOverlays is set true before the page's result comes back. Home then records "2"
        // in key 17 and, after a one-second idle, shows a success notice.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, 0, null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("2", PrefsStore.read(17));
        assertEquals("已成功开通", text(open(main, DialogActivity.class), R.id.message));

        click(main, R.id.setup_layout);
        settings = open(main, setting.class);
        settings.finish();
        back(main, settings);
        // A second round through settings starts nothing, because the hint is offered only once.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
