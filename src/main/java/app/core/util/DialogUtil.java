/*
 * Static helpers shared by the screens: opening DialogActivity as a question or a notice,
 * switching to full screen while recording the display size, saving a bitmap, placing a call,
 * loading a contact photo and building number variants. The helpers that take no Activity go
 * through AppConfig.context, so OldManApp must already have run.
 */
package app.core.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Dialogs, the screen size, and small phone helpers shared by the screens. */
public class DialogUtil {
    /** The request code of the dialog: no caller's switch handles it, so results go by resultCode. */
    public static final int DIALOG_REQUEST = 20001;
    /**
     * Pixel size of the display, filled by applyFullScreen. Both stay 0 until it has run at least
     * once.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static ToastHelper toastHelper;

    /**
     * Opens DialogActivity. An empty yes makes a notice with one close button and no result;
     * otherwise yes returns resultCode (20000 when it is 0) with the extra "resultvalue" = value,
     * and no, hidden when empty, returns nothing. type picks the icon: 0 question, 1 warning, 2 notice.
     */
    public static void showDialog(Activity activity, String title, String message, String yes, String no,
                                  int type, String value, int resultCode) {
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("yes", yes);
        intent.putExtra("no", no);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        // 0 maps to 20000, so a caller can pass 0 to get the default. DialogActivity uses the same
        // default when the extra is absent.
        intent.putExtra("resultCode", resultCode == 0 ? 20000 : resultCode);
        activity.startActivityForResult(intent, DIALOG_REQUEST);
    }

    public static void applyFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The size is read again on every call, so a call after the display changes picks up the
        // new size.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Writes the image as JPEG at quality 90 and replaces any existing file. Errors are
            // swallowed, so a failed save shows only as a missing or partial file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception ex) {
        }
    }

    public static void callNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an Activity.
        // ACTION_CALL dials at once and needs the CALL_PHONE permission.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.context.startActivity(intent);
    }

    /** The contact's photo, or null when it has none or it can't be read. */
    public static Drawable loadPhoto(String photoUri, String phone, String contactId) {
        if (photoUri == null || photoUri.isEmpty()) return null;
        try (InputStream in = AppConfig.context.getContentResolver().openInputStream(Uri.parse(photoUri))) {
            // contactId serves only as the drawable's source name.
            return Drawable.createFromStream(in, contactId);
        } catch (Exception ex) {
            return null;
        }
    }

    /** The number without spaces, with and without the +86 prefix. */
    public static String[] phoneVariants(String phone) {
        String number = phone.replace(" ", "");
        // For example, +86 138 0000 0000 gives +8613800000000 and 13800000000, while 13800000000
        // gives itself and +8613800000000. A null phone throws.
        if (number.startsWith("+86")) return new String[]{number, number.substring(3)};
        return new String[]{number, "+86" + number};
    }
}
