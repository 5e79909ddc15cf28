/*
 * Holds static fields that every screen reads and writes directly, with no locking and no
 * persistence, so values last only while the process lives. OldManApp fills context and appDir at
 * start, and the other fields pass flags and text between screens.
 */
package app.core.util;

import android.content.Context;

import com.example.oldmanphone.R;

/** App-wide state shared by the screens: set by OldManApp at start and by the screens as they run. */
public class AppConfig {
    public static String appVersion = "";
    /** The app's files dir: the database, the preferences' callers and the background cache live here. */
    public static String appDir = "";
    public static boolean resumeBlocked = false;
    public static boolean visible = false;
    /** "Y" once PromoManager has found a newer version; uploadText describes it. */
    public static String uploadFlag = "";
    public static boolean uploadSent = false;
    public static String uploadText = "";
    /** Set when programlist changed on another screen, so MainActivity rebuilds its pages on return. */
    public static boolean refreshPending = false;
    /** Set by setting when key 6 changed, so MainActivity applies the background on return. */
    public static int backgroundChanged = 0;
    /**
     * The application context, assigned in OldManApp.onCreate; PrefsStore, DialogUtil and
     * SpeechHelper read it, so it must be set before any of them run.
     */
    public static Context context;

    /**
     * Maps a background index to a drawable. The table has one entry, so only i = 0 is valid and
     * any other index throws ArrayIndexOutOfBoundsException.
     */
    public static int backgroundRes(int i) {
        return new int[]{R.drawable.back4}[i];
    }

    /** A base text size in sp, plus delta. */
    public static float scaledSize(int delta) {
        // For example, delta -6 gives 24 sp and delta -8 gives 22 sp, the sizes used by the home
        // cells and the list rows.
        return 30 + delta;
    }
}
