/*
 * Shows a one-button dialog and starts a one-minute timer on the main-thread handler. If the timer
 * fires first, sendTask reads every number in the safety table, sends each one the safety_sms text
 * and closes the screen. A tap on the button, Back, and the end of sendTask all go through
 * finish(). finish() removes any pending sendTask, so no SMS goes out after the dialog has ended.
 */
package com.example.oldmanphone;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.util.DbHelper;

/** The safety check: unless the user confirms within a minute, every safety contact gets an SMS. */
public class Safety extends Activity {
    /**
     * A Handler built without a looper uses the looper of the thread that creates it. Here that is
     * the activity's main thread, so sendTask runs there.
     */
    public final Handler handler = new Handler();
    public Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            // Creating the table if it is absent lets a first run read an empty result instead of
            // failing. The loop runs from the cursor's current position until it is past the last
            // row, so an empty table sends nothing.
            Cursor cursor = new DbHelper().query("create table if not exists safety(ID integer primary key,phoneNumber text)",
                    "select phoneNumber from safety");
            for (; !cursor.isAfterLast(); cursor.moveToNext())
                SmsManager.getDefault().sendTextMessage(cursor.getString(0), null, getString(R.string.safety_sms), null, null);
            cursor.close();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        ((TextView) findViewById(R.id.title)).setText(R.string.safety_island);
        ((TextView) findViewById(R.id.message)).setText(R.string.safety_ask);
        findViewById(R.id.nobtn).setVisibility(View.GONE);
        Button button = (Button) findViewById(R.id.yesbtn);
        button.setText(R.string.safety_ok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // 60 * 1000 = 60000 ms, which gives the user one minute to confirm.
        handler.postDelayed(sendTask, 60 * 1000);
    }

    /** Confirmed, Back, or sent: the check ends either way. */
    @Override
    public void finish() {
        // Without this removal, closing the dialog by the button or by Back would still fire
        // sendTask and send the SMS after the delay.
        handler.removeCallbacks(sendTask);
        super.finish();
    }
}
