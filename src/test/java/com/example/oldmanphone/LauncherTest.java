/*
 * Tests the launcher's first start and agreement, its Back-key exit prompt, and the result codes
 * of DialogActivity. Each test drives the screens through the AppTest helpers and then checks the
 * prefs, the database rows and the started services.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.core.util.DialogActivity;
import app.core.util.DialogUtil;
import app.core.util.PrefsStore;

public class LauncherTest extends AppTest {
    @Test
    public void firstStartWritesDefaultsAndAcceptingTheAgreementStartsTheService() {
        MainActivity main = home();
        // A first start writes the six built-in rows, read here in descending sort order.
        assertEquals(Arrays.asList("sms", "soscall", "mylocation", "Magnifying", "sanyanggjbtn", "jisuan"),
                column("select packageName from programlist order by sort desc"));
        // The defaults after agreement: key 6 is "2" and key 31 is "1". Accepting also starts
        // phoneService.
        assertEquals("2", PrefsStore.read(6));
        assertEquals("1", PrefsStore.read(31));
        assertEquals(phoneService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(main.isFinishing());

        // A second start asks no more.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Intent intent; (intent = shadowOf(again).getNextStartedActivity()) != null; )
            assertFalse(intent.getComponent().getClassName().equals(Agree.class.getName()));
        assertEquals(6, column("select ID from programlist").size());
    }

    @Test
    public void decliningTheAgreementClosesTheLauncher() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any answer key 31 is "0". Declining finishes the launcher and starts no service.
        assertEquals("0", PrefsStore.read(31));
        Agree agree = open(main, Agree.class);
        click(agree, R.id.nobtn);
        back(main, agree);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void backShowsTheExitPromptWhichHidesCancelsAndExits() {
        MainActivity main = home();
        // Another launcher is the default home, so Back is not swallowed.
        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "com.other.home";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otherHome);
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back shows the exit tip, and it hides again after five seconds of idle time. Cancel
        // hides it at once, while exit finishes the launcher.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        assertEquals(View.VISIBLE, main.exitTipLayout.getVisibility());
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, main.exitTipLayout.getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        click(main, R.id.cancelexitbtn);
        assertEquals(View.INVISIBLE, main.exitTipLayout.getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        click(main, R.id.exitbtn);
        assertTrue(main.isFinishing());
    }

    @Test
    public void dialogReturnsItsResultCodeOnlyFromYes() {
        MainActivity main = home();
        // A notice dialog has only a close button, and tapping it returns RESULT_CANCELED.
        DialogUtil.showDialog(main, "t", "notice", "", "", 2, "", 0);
        DialogActivity notice = open(main, DialogActivity.class);
        assertEquals(View.GONE, notice.findViewById(R.id.nobtn).getVisibility());
        assertEquals(main.getString(R.string.button_close), text(notice, R.id.yesbtn));
        click(notice, R.id.yesbtn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notice).getResultCode());

        DialogUtil.showDialog(main, "t", "ask", "yes", "no", 0, "com.some.app", 0);
        DialogActivity ask = open(main, DialogActivity.class);
        click(ask, R.id.yesbtn);
        // On a question dialog, yes answers with result code 20000 and the value passed to
        // showDialog in "resultvalue". No finishes the dialog with RESULT_CANCELED.
        assertEquals(20000, shadowOf(ask).getResultCode());
        assertEquals("com.some.app", shadowOf(ask).getResultIntent().getStringExtra("resultvalue"));

        DialogUtil.showDialog(main, "t", "ask", "yes", "no", 0, "", 13);
        DialogActivity refused = open(main, DialogActivity.class);
        click(refused, R.id.nobtn);
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }
}
