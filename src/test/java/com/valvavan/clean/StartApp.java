/*
 * Loads the host machine's memory and disk figures into Robolectric's shadows, opens the launcher
 * activity, then builds whichever activity it started and prints and draws that screen. The
 * shadows are set before any activity is built, so they are in place before app code can query
 * them.
 */
package com.valvavan.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valvavan.clean.main.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start command (not part of the test run): starts the app from its launcher entry
 * under Robolectric, lets the splash forward, prints the screen it lands on with the home screen's
 * figures, and saves a picture of it to target/home.png. The device's RAM and storage figures are
 * this machine's own (/proc/meminfo and the disk holding the build).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Each /proc/meminfo line looks like "MemTotal:  16384256 kB". Splitting on whitespace
        // gives the key, the number and the unit. The number is in kB, so 16384256 kB becomes
        // 16777478144 bytes. readAllLines throws on a host without this file.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] parts = line.split("\\s+");
            if (parts[0].equals("MemTotal:")) {
                memoryInfo.totalMem = Long.parseLong(parts[1]) * 1024;
            } else if (parts[0].equals("MemAvailable:")) {
                memoryInfo.availMem = Long.parseLong(parts[1]) * 1024;
            }
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        File disk = new File(System.getProperty("user.dir"));
        // Sizes go in as counts of 4096-byte blocks for the data directory. For example, a 500 GB
        // disk gives about 122 million blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));

        // The launcher intent carries the same action and category the first activity gets when it
        // is opened from the home screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        // Moves the simulated clock one second so delayed tasks run. The first screen must start
        // its successor within that second, or next is null below.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent next = shadowOf(guide).getNextStartedActivity();
        // The class comes from the intent's component name. asSubclass throws ClassCastException
        // if that class is not an Activity.
        Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(target, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Showing: " + home.getClass().getName());
        for (String id : new String[]{"total_anr", "tv_ram", "total_garbage_percent", "total_garbage_show"}) {
            // Ids are resolved by name. getIdentifier returns 0 for an unknown name, and the
            // missing view then makes getText throw.
            TextView view = home.findViewById(home.getResources().getIdentifier(id, "id", context.getPackageName()));
            System.out.println(id + ": " + view.getText());
        }

        View decor = home.getWindow().getDecorView();
        // Width and height come from the layout done in setup. The native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist,
        // since FileOutputStream creates no directories. PNG ignores the quality value 100.
        File out = new File("target/home.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }
}
