/*
 * Runs the app under Robolectric with native graphics on an Italian 360 by 640 dp xhdpi screen and
 * dumps what a user would see. The single method lets AppRunner start the main activity, then
 * walks the decor view through print to write the visible texts to standard output. It then draws
 * the same laid-out root into a bitmap and writes it as a PNG. Nothing is asserted: the run only
 * produces output.
 */
package com.belvito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: Robolectric stands in for the device. It starts the feed
 * stand-in, creates the app as Android does (MainApplication, then MainActivity), lets the first load
 * finish, prints the texts the screen shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it-w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRunner.startMain();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getString(R.string.app_name) + ": the texts on screen");
        print(root);
        // The bitmap takes the decor view's laid-out size; at xhdpi, two pixels per dp, a window
        // filling the 360 by 640 dp screen gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path can be set with -Dscreenshot. Otherwise it is target/screenshot.png, and that
        // directory must already exist or opening the stream fails.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view, or one with no part inside the window, is skipped with its whole subtree,
        // so pager pages lying off to the side print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Empty texts are left out, so blank labels add no empty lines to the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
