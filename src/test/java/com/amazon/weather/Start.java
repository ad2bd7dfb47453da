/*
 * Launches the app's launcher activity under Robolectric, with native graphics and a 1280 by 800
 * dp landscape mdpi configuration, and runs its looper for a set time. It then prints every
 * visible text in the view tree and saves a PNG of the decor view. The server is started and the
 * service bound before launch, so the activity's first requests reach them. Any location fix is
 * also given before launch, so the activity sees it from its first frame.
 */
package com.amazon.weather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): opens the launcher activity under Robolectric, prints the
 * texts on the screen and writes a picture of it to target/screen.png. The stand-in weather server
 * serves the data; -Dstart.location=LAT,LON gives the device a location fix first. Not a test; surefire runs it
 * only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Host.startWeatherServer();
        Host.bindWeatherService();
        // Expected as "LAT,LON": "48.1,11.6" splits into 48.1 and 11.6, and any fields after the
        // second are ignored.
        final String fix = System.getProperty("start.location");
        if (fix != null && !fix.isEmpty()) {
            final String[] latLon = fix.split(",");
            Host.giveLocationFix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
        final Activity activity = Host.launch().get();
        // The condition is always false, so this runs the full time: start.seconds defaults to 10,
        // which gives 10000 ms for requests and animations to settle.
        Host.runUntil(() -> false, Long.getLong("start.seconds", 10) * 1000);

        final View screen = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName());
        printTexts(screen);

        // At mdpi one dp is one pixel, so the bitmap is about 1280 by 800 pixels, taken from the
        // laid-out decor view.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        final File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== picture: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first, parent before children. A view that is INVISIBLE or GONE stops
     * the walk for its whole subtree, and TextViews with empty text print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

