/*
 * Shows an icon, a title, a message and up to two buttons taken from the intent extras that
 * DialogUtil.showDialog puts in. It reports the choice through setResult. Only the yes button sets
 * a result, and only when its label is non-empty; every other way out leaves the default
 * RESULT_CANCELED.
 */
package app.core.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.oldmanphone.R;

/** The dialog that DialogUtil.showDialog opens. */
public class DialogActivity extends Activity {
    public static final int[] ICONS = {android.R.drawable.ic_menu_help, android.R.drawable.ic_dialog_alert,
            android.R.drawable.ic_dialog_info};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        final Intent intent = getIntent();
        ((ImageView) findViewById(R.id.icon)).setImageResource(ICONS[intent.getIntExtra("type", 0)]);
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.message)).setText(intent.getStringExtra("message"));
        final String yes = intent.getStringExtra("yes");
        Button button = (Button) findViewById(R.id.yesbtn);
        // An empty yes label turns the dialog into a notice whose single button reads close.
        button.setText(yes.isEmpty() ? getString(R.string.button_close) : yes);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The returned resultCode and resultvalue let the caller tell several dialogs
                // apart, because all of them share one request code.
                if (!yes.isEmpty())
                    setResult(intent.getIntExtra("resultCode", 20000),
                            new Intent().putExtra("resultvalue", intent.getStringExtra("value")));
                finish();
            }
        });
        button = (Button) findViewById(R.id.nobtn);
        button.setText(intent.getStringExtra("no"));
        // When its label is empty, the no button is hidden rather than shown blank.
        button.setVisibility(intent.getStringExtra("no").isEmpty() ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
