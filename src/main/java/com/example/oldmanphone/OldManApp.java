/*
 * Runs once per process before any activity or service starts, filling AppConfig.context and
 * AppConfig.appDir, which DbHelper, PrefsStore and the others read.
 */
package com.example.oldmanphone;

import android.app.Application;

import app.core.util.AppConfig;

/** Gives the util classes, whose callers pass no Context, the app's context and files dir. */
public class OldManApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.context = this;
        AppConfig.appDir = getFilesDir().getAbsolutePath();
    }
}
