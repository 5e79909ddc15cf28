/*
 * Asks UpdateServer about AppConfig.appVersion. When it returns a release, the release is recorded
 * in AppConfig and the registered listener is told.
 */
package app.core.util;

import android.app.Activity;

import update.UpdateServer;

/** The daily look for news on the app's update server. */
public class PromoManager {
    public static PromoListener promoListener;

    public interface PromoListener {
        void onPromoEvent(int flag, String oksend);
    }

    /** A newer version sets uploadFlag "Y" and uploadText, and tells the listener with flag 1. */
    public void show(Activity activity) {
        String[] release = UpdateServer.check(AppConfig.appVersion);
        // A null answer leaves every field untouched and notifies no one.
        if (release == null) return;
        AppConfig.uploadFlag = "Y";
        // release[1] is the text kept for the release.
        AppConfig.uploadText = release[1];
        if (promoListener != null) promoListener.onPromoEvent(1, "");
    }
}
