/*
 * Shows the string array from the "itemlist" extra as single-choice rows under the "title" extra,
 * with the row at "index" pre-checked. A tap returns the result code that the caller passed in
 * "result", together with the tapped position and its text, then closes. The caller picks that
 * code so its onActivityResult can recognise a real pick: setting passes 60.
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

/** A single-choice list of itemlist with index marked; a pick returns result with position and title. */
public class SelectRadio extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        final String[] items = intent.getStringArrayExtra("itemlist");
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
        // With no "index" extra the first row is checked.
        listView.setItemChecked(intent.getIntExtra("index", 0), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result code is the caller's "result" extra, not RESULT_OK. Without that
                // extra it is 0, the same value as RESULT_CANCELED, so the caller could not tell a
                // pick from Back.
                setResult(intent.getIntExtra("result", 0),
                        new Intent().putExtra("position", position).putExtra("title", items[position]));
                finish();
            }
        });
    }
}
