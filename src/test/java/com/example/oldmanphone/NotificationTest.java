/*
 * Checks that notifications posted through NotificationMonitor become a per-app count in the
 * programlist table. The count shows as a badge beside the app's home cell and is cleared once
 * that cell is tapped.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class NotificationTest extends AppTest {
    public static StatusBarNotification posted(String packageName) {
        // Each call makes a separate posting under the given package, so two calls for one package
        // count as two.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void postedNotificationsShowAsABadgeUntilTheAppIsLaunched() {
        installApp("com.app1", "app1");
        MainActivity main = home();
        HomeGridTest.addApps(1);
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        monitor.onNotificationPosted(posted("com.app1"));
        monitor.onNotificationPosted(posted("com.app1"));
        // This package has no installed app, so it raises no row, as the seven-row column below
        // shows.
        monitor.onNotificationPosted(posted("com.elsewhere"));
        // Both calls are made before the page is read, so the pager shows the new counts.
        main.refreshPages();
        main.pagerAdapter.notifyDataSetChanged();
        // The badge text "2" sits just before app1's label on page 1.
        assertEquals(Arrays.asList("设置", "计算器", "2", "app1", "选择程序"), page(main, 1));
        assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0", "2"), column("select ifnull(numsNew,0) from programlist order by ID"));

        // After the launch the badge is gone and the page holds only the app's own cell.
        cell(main, 1, "app1").performClick();
        assertEquals(Arrays.asList("设置", "计算器", "app1", "选择程序"), page(main, 1));
    }
}
