/*
 * Finds the activity that answers MAIN with the LAUNCHER category in the app's own package and
 * builds it through the Robolectric lifecycle. Before that, it starts the server replacement. It
 * then lets 800 ms of main-looper time pass and follows, through AppDriver, to the screen the
 * splash opened. Finally it prints that screen's texts and renders its decor view into a 480 by
 * 800 PNG.
 */
package com.br.talrolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (mvn -B test -Dtest=Start): the server replacement, then the app as Android launches it.
 * Prints the texts of the screen the splash opens and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The server starts before any activity is built, so requests made during launch can reach
        // it.
        AppDriver.startServer();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This takes the first match and throws IndexOutOfBoundsException if the package declares
        // no launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume and makes it visible.
        Activity splash = Robolectric.buildActivity(type, main).setup().get();
        // Advances the main looper's clock by 800 ms, running delayed posts that fall due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Activity screen = AppDriver.follow(splash);
        AppDriver.idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppDriver.texts(root)) {
            System.out.println("  " + text);
        }
        // The view is measured and laid out at exactly the bitmap's size, so the drawing fills the
        // image whatever size the test window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if the
        // target folder does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // For PNG the quality argument is ignored, since the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
