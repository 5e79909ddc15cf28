/*
 * Increments the numsNew count of the programlist rows that match a package, creating the table
 * first if it is missing.
 */
package app.core.util;

import android.content.Context;

/** Counts new notifications in programlist.numsNew, which HomeFragment shows as a badge. */
public class NotificationHelper {
    public Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void addNew(String packageName) {
        DbHelper dbHelper = new DbHelper();
        dbHelper.open();
        DbHelper.db.execSQL(DbHelper.PROGRAMLIST);
        // ifnull turns a null numsNew, as in rows inserted without it, into 0. A package with no
        // row changes nothing.
        DbHelper.db.execSQL("update programlist set numsNew=ifnull(numsNew,0)+1 where packageName=?", new String[]{packageName});
    }
}
