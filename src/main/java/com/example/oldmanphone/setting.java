/*
 * Shows three settings rows and launches a screen for each one, using the row's position as the
 * request code. onActivityResult uses that code to decide what to do with the answer. Row 0 opens
 * SelectRadio with the three background choices; a real pick stores its position in key 6 and sets
 * AppConfig.backgroundChanged. Row 1 opens ProgramSelect. Row 2 opens Safetysetup, and on its
 * return phoneService is started so the safety alarm is rescheduled.
 */
package com.example.oldmanphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.util.AppConfig;
import app.core.util.PrefsStore;

/** Settings: background (key 6), select programs, safety island. */
public class setting extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.sanyanggj);
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.background), getString(R.string.selectprogram), getString(R.string.safety_island)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if (position == 0) {
                    String value = PrefsStore.read(6);
                    intent = new Intent(setting.this, SelectRadio.class);
                    // An empty key 6 pre-checks the first choice. A value that is not a number
                    // would make parseInt throw here.
                    intent.putExtra("index", value.isEmpty() ? 0 : Integer.parseInt(value));
                    intent.putExtra("title", getString(R.string.background));
                    // SelectRadio echoes this value back as its result code, and onActivityResult
                    // accepts a pick only when the code is 60.
                    intent.putExtra("result", 60);
                    intent.putExtra("itemlist", new String[]{getString(R.string.wallpaper), getString(R.string.builtin),
                            getString(R.string.builtin_two)});
                } else intent = new Intent(setting.this, position == 1 ? ProgramSelect.class : Safetysetup.class);
                // Request codes are 0 for background, 1 for programs and 2 for safety, matching
                // the checks in onActivityResult.
                startActivityForResult(intent, position);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from SelectRadio gives RESULT_CANCELED rather than 60, so nothing is written. That
        // also means the possibly null data is never read.
        if (requestCode == 0 && resultCode == 60) {
            PrefsStore.write(String.valueOf(data.getIntExtra("position", 0)), 6);
            AppConfig.backgroundChanged = 1;
        } else if (requestCode == 2) {
            // The safety island may have changed: phoneService schedules the check again.
            startService(new Intent(this, phoneService.class));
        }
    }
}
