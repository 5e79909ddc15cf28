/*
 * Receives each notification the system posts and passes the posting package to
 * NotificationHelper, which raises that package's badge count.
 */
package com.example.oldmanphone;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.core.util.NotificationHelper;

/** Adds one to numsNew of the posting package's programlist row for each posted notification. */
public class NotificationMonitor extends NotificationListenerService {
    public static NotificationHelper helper;

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // While helper is null, notifications go uncounted, since nothing else records them.
        if (helper != null) helper.addNew(notification.getPackageName());
    }
}
