/*
 * Each start command reads prefs keys 48, 49 and 50 and either cancels the wake-up alarm that
 * opens Safety or arms it again. Both branches build the same PendingIntent (request code 0, same
 * intent), so cancel and FLAG_UPDATE_CURRENT act on one shared alarm, and re-arming replaces the
 * old schedule. setting starts this service again each time the safety setup screen returns, so
 * the alarm follows the latest values.
 */
package com.example.oldmanphone;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

import app.core.util.PrefsStore;

/** While the safety island is on (key 48), opens Safety at the key 50 time every key 49 + 1 days. */
public class phoneService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getActivity(this, 0,
                new Intent(this, Safety.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Any value other than "1", including an empty one, cancels the alarm and schedules
        // nothing.
        if (!PrefsStore.read(48).equals("1")) {
            alarmManager.cancel(pending);
            return START_STICKY;
        }
        // The time is parsed as "hour:minute"; with the default "10:00" that gives hour 10 and
        // minute 0. A value without a colon, or with parts that are not numbers, throws.
        String time = PrefsStore.read(50).isEmpty() ? "10:00" : PrefsStore.read(50);
        String days = PrefsStore.read(49).isEmpty() ? "0" : PrefsStore.read(49);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // If today's time has already passed, the first alarm is tomorrow. For example, at 11:30
        // with "10:00" it fires tomorrow at 10:00; at 09:00 it fires today.
        if (start.getTimeInMillis() <= System.currentTimeMillis()) start.add(Calendar.DAY_OF_MONTH, 1);
        // The interval is (days + 1) whole days: "0" repeats daily, and "2" repeats every 3 days
        // (3 × INTERVAL_DAY ms).
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(),
                (Integer.parseInt(days) + 1) * AlarmManager.INTERVAL_DAY, pending);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
