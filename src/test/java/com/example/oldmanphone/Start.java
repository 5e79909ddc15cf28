/*
 * Runs the launcher under RobolectricTestRunner with native graphics, so drawing produces real
 * pixels. start builds MainActivity and then rebuilds the activity it asked for from that very
 * intent. show flushes the main looper, walks the view tree through printTexts, and writes the
 * drawn decor view as a PNG.
 */
package com.example.oldmanphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher in its host, Robolectric. It builds MainActivity to
 * resumed, then the activity that MainActivity started, and for each prints the texts that show and
 * saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Only the first started activity is followed; if MainActivity started none, only the home
        // screen is shown.
        if (next != null)
            show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    static void show(Activity activity) throws Exception {
        // Idling first lets posted work finish before the texts and pixels are read.
        ShadowLooper.idleMainLooper();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name uses the simple class name, so each run overwrites the same file. The target
        // directory must already exist, or the stream fails to open.
        String file = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    static void printTexts(View view) {
        // A hidden view, or one with no on-screen area, is skipped along with its whole subtree,
        // so only texts a user could see are printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
