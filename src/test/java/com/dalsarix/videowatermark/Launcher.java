/*
 * Starts whichever activity the manifest marks as the launcher, waits for its queued main-thread
 * work, then draws the window's whole view tree into a bitmap and saves it. The launch intent is
 * what ties the run to the app. It supplies both the activity class and the intent that the
 * activity is created with.
 */
package com.dalsarix.videowatermark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host would, with Robolectric as the host: the manifest's MAIN/LAUNCHER
 * activity under the real Application, then writes a PNG of its screen to target/launch-screen.png
 * (or the path in -Dlauncher.out). Not a test: the test run skips it; it runs only when named,
 * e.g. mvn -o -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This resolves the MAIN/LAUNCHER entry in the manifest. If no activity declares it, the
        // call returns null and the next line fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, resume and visible, so its views
        // exist and have been laid out before they are drawn.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // The main looper is paused. Advancing its clock by two seconds runs delayed posts, such
        // as late view updates, before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With the configured qualifiers (360x640
        // dp at xhdpi, a 2x density) that comes to 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("launcher.out", "target/launch-screen.png")).getAbsoluteFile();
        // Creates target/ or a custom parent directory when it is missing. Without it, the
        // FileOutputStream would throw.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + main.getName() + " under " + app.getClass().getName()
                + "; screen written to " + out);
    }
}
