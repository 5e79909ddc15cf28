/*
 * Tests the checks the launcher makes when it comes back to the front: the splash that opens at
 * most once per interval up to a daily quota, the update badge and offer, and how the quota is
 * worked out. resume backdates the last-check time in key 15 and then pauses and resumes the
 * launcher, so elapsed time is simulated without a real clock.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.core.util.AppConfig;
import app.core.util.DialogActivity;
import app.core.util.PrefsStore;
import update.UpdateServer;

public class DailyCheckTest extends AppTest {
    /**
     * The day of the month as text, for comparison with keys 38 and 41.
     */
    public static final String TODAY = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

    /** Leaves home and comes back, last checked agoMillis before now. */
    public MainActivity resume(long agoMillis) {
        // A negative agoMillis puts the last check in the future, which is how the test simulates
        // a clock that was set back.
        PrefsStore.write(String.valueOf(System.currentTimeMillis() - agoMillis), 15);
        mainController.pause().resume();
        return mainController.get();
    }

    @Test
    public void theSplashOpensOncePerIntervalUntilTheDailyQuotaIsUsed() {
        MainActivity main = home();
        // A daily quota of 2 splashes.
        PrefsStore.write("2", 39);
        for (int shown = 1; shown <= 2; shown++) {
            LogoActivity splash = open(resume(3 * 3600 * 1000), LogoActivity.class);
            // The splash gets the number of splashes still left: 2 on the first pass, 1 on the
            // second.
            assertEquals(3 - shown, splash.getIntent().getIntExtra("oknums", -1));
            splash.finish();
            back(main, splash);
            // Key 40 counts the splashes shown today.
            assertEquals(String.valueOf(shown), PrefsStore.read(40));
            // One minute later no splash opens, so the interval is longer than 60 s.
            resume(60 * 1000);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Once the quota is used, the splash that opens returns result code 1, and on return key
        // 38 is set to today. After that even a three-hour gap opens nothing.
        LogoActivity done = open(resume(3 * 3600 * 1000), LogoActivity.class);
        assertEquals(1, shadowOf(done).getResultCode());
        back(main, done);
        assertEquals(TODAY, PrefsStore.read(38));
        resume(3 * 3600 * 1000);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A clock set back pulls the last check back to now.
        resume(-24 * 3600 * 1000);
        assertTrue(Long.parseLong(PrefsStore.read(15)) <= System.currentTimeMillis());
    }

    @Test
    public void newsOfANewerVersionShowsTheBadgeAndOffersTheUpdate() {
        MainActivity main = home();
        resume(0);
        // Idling five seconds lets the delayed version check run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.settingBadge.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        UpdateServer.publish("2.0", "大字版本", "https://updates.example/oldmanphone-2.0.apk");
        PrefsStore.write("", 22);
        resume(0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.settingBadge.getVisibility());
        DialogActivity offer = open(main, DialogActivity.class);
        click(offer, R.id.yesbtn);
        back(main, offer);
        Update update = open(main, Update.class);
        // The message shows the text that was published with the new version.
        assertEquals("大字版本", text(update, R.id.message));
        click(update, R.id.yesbtn);
        DownloadManager downloads = update.getSystemService(DownloadManager.class);
        // The first request recorded by the download manager carries the published APK URI.
        assertEquals("https://updates.example/oldmanphone-2.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertTrue(AppConfig.uploadSent);
    }

    @Test
    public void theDailyQuotaResetsOnANewDayAndFallsBackOnBadValues() {
        MainActivity main = home();
        // Key 41 at "0" is not today, so the count is reset and key 41 becomes today. With 4 shown
        // against a quota of 5 the method still returns 5.
        PrefsStore.write("5", 39);
        PrefsStore.write("4", 40);
        PrefsStore.write("0", 41);
        assertEquals(5, main.getDailyQuota());
        assertEquals(TODAY, PrefsStore.read(41));
        // On the same day, a count of 7 above a quota of 5 gives 0. A quota that is not a number
        // falls back to 3.
        PrefsStore.write("7", 40);
        assertEquals(0, main.getDailyQuota());
        PrefsStore.write("x", 39);
        assertEquals(3, main.getDailyQuota());
    }
}
