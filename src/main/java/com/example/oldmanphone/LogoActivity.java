/*
 * Decides from the oknums extra whether to show anything at all, then shows the ad name in the
 * dialog layout with a single close button.
 */
package com.example.oldmanphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The splash that MainActivity opens for the ad named by the extras adname, appid and postid. The ad
 * service is not rebuilt here: a plain placeholder stands in its place. Returns 2 (one more shown
 * today) while oknums is above 0, else 1 (done for today) at once.
 */
public class LogoActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means nothing is drawn once the count is used up.
        if (getIntent().getIntExtra("oknums", 0) <= 0) {
            setResult(1);
            finish();
            return;
        }
        // The result is set before the screen appears, so closing it by the button or by Back both
        // return 2.
        setResult(2);
        setContentView(R.layout.activity_dialog);
        ((TextView) findViewById(R.id.title)).setText(R.string.ad);
        ((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra("adname"));
        // Only one button is needed, so the no button is hidden.
        findViewById(R.id.nobtn).setVisibility(View.GONE);
        Button button = (Button) findViewById(R.id.yesbtn);
        button.setText(R.string.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
