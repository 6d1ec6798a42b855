/*
 * Asks the package manager for this package's launcher entries and fails if there are none. For
 * each entry it loads the class by name, builds it with its own copy of the launcher intent and
 * runs it to the resumed state. After idling the main looper, it draws the window's decor view
 * into an ARGB bitmap of the view's size. It writes that bitmap as a PNG and prints the class name
 * and file path.
 */
package com.garlato.silkaudioeffects;

import static org.junit.Assert.assertFalse;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens every activity that the manifest lists under MAIN/LAUNCHER,
 * as a launcher would, and saves a picture of each screen as target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreens {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertFalse(entries.isEmpty());
        for (ResolveInfo entry : entries) {
            // asSubclass throws at once if a manifest entry does not name an Activity subclass.
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            // A fresh Intent for each activity, so no run can change the launcher intent used by
            // the next.
            Activity activity = Robolectric.buildActivity(type, new Intent(launcher)).setup().get();
            // Runs work posted during setup, so the picture shows the settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // Sized from the laid-out decor view; a zero width or height would make createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so opening the stream fails if target
            // does not exist there.
            File png = new File("target/screen-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + type.getName() + ": " + png.getAbsolutePath());
        }
    }
}
