/*
 * Creates sized files under the external storage directory, installs packages, and seeds a running
 * process and the clipboard. It then opens JCActivity and starts QuicklyCleanLocalService to scan.
 * Results land in JCActivity.junkList as JunkGroup entries read by index: 0 app caches, 1 APK
 * files, 2 leftovers of uninstalled apps, 3 ad folders, 4 processes and the clipboard.
 * JCActivity.clipboardDone and JCResultFragment.selections are static and the last scan time is
 * stored, so all three outlive a screen and the tests set them explicitly. waitFor sleeps between
 * main-looper idles so work on other threads has time to finish.
 */
package com.valvavan.clean.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.QuicklyCleanLocalService;
import com.valvavan.clean.common.event.ScanResultEvent;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.junk.model.BaseJunk;
import com.valvavan.clean.junk.model.JunkGroup;
import com.valvavan.clean.junk.model.JunkItem;
import com.valvavan.clean.junk.model.JunkSizeEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    /**
     * 1 << 20 = 1048576 bytes, an int widened to long.
     */
    private static final long MB = 1 << 20;

    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Test
    public void scanFindsEachGroupAndCleanDeletesIt() throws Exception {
        install("com.example.cached", "Cached App");
        // Sizes of 1, 2, 3 and 4 MB tell the groups apart and sum to the 10MB expected on the
        // finish screen.
        File cache = file("Android/data/com.example.cached/cache/img.tmp", MB);
        File apk = file("Download/old.apk", 2 * MB);
        // com.example.gone is never installed, so its data folder counts as a leftover.
        File residual = file("Android/data/com.example.gone/files/data.db", 3 * MB);
        File ad = file(".adcache/banner.bin", 4 * MB);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        "com.example.running", 4242, new String[]{"com.example.running"})));
        // "copied text" is 11 characters, the size shown for the clipboard item.
        clipboard().setPrimaryClip(ClipData.newPlainText(null, "copied text"));

        ActivityController<JCActivity> controller = Robolectric.buildActivity(JCActivity.class).setup();
        JCActivity activity = controller.get();
        Robolectric.buildService(QuicklyCleanLocalService.class).create().startCommand(0, 1);
        // The result fragment replacing the content area marks the scan as done.
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.content) instanceof JCResultFragment);

        assertEquals(Arrays.asList("Cached App:" + MB), items(activity, 0));
        assertEquals(Arrays.asList("old.apk:" + 2 * MB), items(activity, 1));
        assertEquals(Arrays.asList("com.example.gone:" + 3 * MB), items(activity, 2));
        assertEquals(Arrays.asList(".adcache:" + 4 * MB), items(activity, 3));
        // No memory figures are supplied in this test, so the running process lists with size 0.
        assertEquals(Arrays.asList("com.example.running:0", "Clipboard:11"), items(activity, 4));

        activity.findViewById(R.id.junk_clear_bottom_button).performClick();
        // Six simulated seconds let the timed cleaning steps run. File deletion is then polled,
        // since it may finish off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> !cache.exists() && !apk.exists() && !residual.exists() && !ad.exists());

        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(JCFinishActivity.class.getName(), finish.getComponent().getClassName());
        // 1 + 2 + 3 + 4 MB = 10 MB. The 11 clipboard bytes vanish in the whole-unit display.
        assertEquals("10MB", finish.getStringExtra("size"));
        assertTrue(finish.getBooleanExtra("isJustCleaned", false));
        // The clipboard is cleared by setting an empty text clip, not by removing the clip.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        // All five groups were cleaned, and that choice stays in the static field for the next
        // opening.
        assertTrue(Arrays.equals(new boolean[]{true, true, true, true, true}, JCResultFragment.selections));
        assertTrue(PrefsUtil.getLastScanTime(context) > 0);
        controller.destroy();
    }

    @Test
    public void sizeShowsInTheLargestWholeUnit() {
        ActivityController<JCActivity> controller = startScan();
        JCActivity activity = controller.get();
        // 1023 stays in bytes and 2048 is exactly 2 KB. 1572864 is 1.5 MB, shown as 1MB because
        // the fraction is dropped, and 3L << 30 is 3 GB.
        long[] sizes = {1023, 2048, 1572864, 3L << 30};
        String[] shown = {"1023B", "2KB", "1MB", "3GB"};
        for (int i = 0; i < sizes.length; i++) {
            EventBus.getDefault().post(new JunkSizeEvent(sizes[i]));
            // Number and unit are separate views, joined here.
            assertEquals(shown[i], text(activity, R.id.junk_size_text) + text(activity, R.id.unit));
        }
        controller.destroy();
    }

    @Test
    public void dataOfAnInstalledAppIsNoResidual() {
        install("com.example.app", "App");
        ActivityController<JCActivity> controller = startScan();
        JCActivity activity = controller.get();
        String dir = root + "/Android/data/com.example.app";

        // A path inside an installed app's data folder is not listed as a leftover.
        postResidual(dir + "/files");
        assertEquals(Collections.emptyList(), items(activity, 2));

        shadowOf(context.getPackageManager()).deletePackage("com.example.app");
        // Once the package is removed, its folder itself is listed, named by its last path part
        // and with the size 0 passed in the event.
        postResidual(dir);
        assertEquals(Arrays.asList("com.example.app:0"), items(activity, 2));
        controller.destroy();
    }

    @Test
    public void reopenWithinFiveMinutesOfAFullCleanShowsTheFinishScreen() {
        // All five groups selected plus a scan 4 minutes ago fall inside the 5-minute window.
        JCResultFragment.selections = new boolean[]{true, true, true, true, true};
        PrefsUtil.setLastScanTime(context, System.currentTimeMillis() - 4 * 60 * 1000);
        // Only create is run: the activity finishes itself and forwards during onCreate.
        ActivityController<JCActivity> controller = Robolectric.buildActivity(JCActivity.class).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(JCFinishActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();

        PrefsUtil.setLastScanTime(context, System.currentTimeMillis() - 6 * 60 * 1000);
        controller = startScan();
        assertFalse(controller.get().isFinishing());
        // A scan outside the window resets the stored selections to null.
        assertNull(JCResultFragment.selections);
        controller.destroy();

        // Within the window but with no selections kept, it scans anew.
        PrefsUtil.setLastScanTime(context, System.currentTimeMillis() - 4 * 60 * 1000);
        // The flag is static and still true from the scan above, so it is reset for startScan to
        // wait on this scan.
        JCActivity.clipboardDone = false;
        startScan().destroy();
    }

    @Test
    public void blankClipboardAddsNoItem() {
        // Three spaces count as blank.
        clipboard().setPrimaryClip(ClipData.newPlainText(null, "   "));
        ActivityController<JCActivity> controller = startScan();
        for (BaseJunk junk : ((JunkGroup) controller.get().junkList.get(4)).getItems()) {
            assertFalse(((JunkItem) junk.getItem()).clipboard);
        }
        controller.destroy();
    }

    /**
     * Opens the junk screen and waits for its process part (which ends with the clipboard step).
     */
    private ActivityController<JCActivity> startScan() {
        ActivityController<JCActivity> controller = Robolectric.buildActivity(JCActivity.class).setup();
        // clipboardDone is static, so a true value left from an earlier scan would end this wait
        // at once.
        waitFor(() -> JCActivity.clipboardDone);
        return controller;
    }

    private void postResidual(String path) {
        EventBus.getDefault().post(new ScanResultEvent(new ScanResultEvent.Result(
                ScanResultEvent.Result.TYPE_RESIDUAL, path, null, new File(path).getName(), null, 0)));
        // Idling runs subscribers that deliver on the main thread before the caller reads
        // junkList.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private File file(String path, long size) throws Exception {
        File file = new File(root, path);
        // Creates any missing parent folders. setLength then makes a file of the exact size
        // without writing its bytes.
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return file;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static String text(JCActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> items(JCActivity activity, int group) {
        List<String> list = new ArrayList<>();
        for (BaseJunk junk : ((JunkGroup) activity.junkList.get(group)).getItems()) {
            JunkItem item = (JunkItem) junk.getItem();
            list.add(item.getName() + ":" + item.size);
        }
        return list;
    }

    private static void waitFor(BooleanSupplier done) {
        // Runs up to 1000 rounds of a 10 ms sleep and a main-looper idle, about ten seconds. A
        // final assert fails if the condition is still false, and an interrupt becomes an
        // AssertionError.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
