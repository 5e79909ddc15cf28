/*
 * Shows AppConfig.uploadText as the message of a two-button dialog. Yes enqueues the file at
 * UpdateServer.downloadUrl() with the system DownloadManager, sets AppConfig.uploadSent and
 * closes. Cancel only closes. DailyCheckTest reaches this screen after the launcher's update offer
 * and checks both the enqueued URI and the flag.
 */
package com.example.oldmanphone;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.util.AppConfig;
import update.UpdateServer;

/** Shows the new version's text; its button hands the download to the system's DownloadManager. */
public class Update extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        ((TextView) findViewById(R.id.title)).setText(R.string.upload_titletxt);
        ((TextView) findViewById(R.id.message)).setText(AppConfig.uploadText);
        Button button = (Button) findViewById(R.id.yesbtn);
        button.setText(R.string.button_upload);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // DownloadManager carries out the download in the system rather than in this
                // activity, so calling finish() right after enqueue does not stop it.
                manager.enqueue(new DownloadManager.Request(Uri.parse(UpdateServer.downloadUrl())));
                // Only the yes path sets this flag; cancel leaves it as it was.
                AppConfig.uploadSent = true;
                finish();
            }
        });
        button = (Button) findViewById(R.id.nobtn);
        button.setText(R.string.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
