/*
 * Reuses the dialog layout to show the agreement text with agree and disagree buttons, leaving the
 * layout's icon as it is.
 */
package com.example.oldmanphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.util.PrefsStore;

/** The agreement: agree stores key 31 "1" and returns 2; decline or Back returns nothing. */
public class Agree extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        ((TextView) findViewById(R.id.title)).setText(R.string.agree_title);
        ((TextView) findViewById(R.id.message)).setText(R.string.agreement);
        Button button = (Button) findViewById(R.id.yesbtn);
        button.setText(R.string.agree);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The value is committed before the screen finishes, so key 31 is already set when
                // the caller receives result 2.
                PrefsStore.write("1", 31);
                setResult(2);
                finish();
            }
        });
        button = (Button) findViewById(R.id.nobtn);
        button.setText(R.string.disagree);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No setResult here, so the caller gets RESULT_CANCELED, the same as for Back.
                finish();
            }
        });
    }
}
