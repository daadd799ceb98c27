/*
 * Each start raises a shared counter and, only when a ScanResultEvent subscriber exists, gives its
 * startId to a new worker thread. The worker copies the counter when it is built and checks it
 * before every post. A scan overtaken by a newer start keeps walking the disk, but posts nothing
 * more. The worker runs its four parts strictly in order, posting a step event after each, and
 * finally stops the service with its own startId.
 */
package com.valvavan.clean.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valvavan.clean.common.event.ScanResultEvent;
import com.valvavan.clean.common.event.ScanStepEvent;
import com.valvavan.clean.common.event.ScanTextEvent;
import com.valvavan.clean.common.util.AppCacheInfo;
import com.valvavan.clean.common.util.AppUtils;
import com.valvavan.clean.common.util.CleanConfig;
import com.valvavan.clean.common.util.ProcessWhitelist;
import com.valvavan.clean.junk.JCActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The file part of the junk scan, on a thread of its own: app caches, APKs, residual folders under
 * Android/data and ad caches. Each find is posted as a ScanResultEvent and each finished part as a
 * ScanStepEvent (2 to 5); processes and the clipboard are JCActivity's part. A start with nobody
 * listening for the results scans nothing.
 */
public class QuicklyCleanLocalService extends Service {

    /**
     * Raised by every start. A scan posts only while it is the newest, so two scans never mix.
     */
    private static volatile int generation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only onStartCommand, which Android calls on the main thread, writes the counter; workers
        // only read it.
        generation++;
        // With no subscriber nobody would see the finds, so no thread is started and the service
        // stops at once.
        if (EventBus.getDefault().hasSubscriberForEvent(ScanResultEvent.class)) {
            new Thread(new ScanRunnable(this, startId)).start();
        } else {
            stopSelf(startId);
        }
        // START_NOT_STICKY: a scan cut short by the process being killed is not restarted.
        return START_NOT_STICKY;
    }

    private static final class ScanRunnable implements Runnable {

        private final QuicklyCleanLocalService service;
        private final int startId;
        private final int scanGeneration;

        ScanRunnable(QuicklyCleanLocalService service, int startId) {
            this.service = service;
            this.startId = startId;
            // Read on the main thread right after the increment, so each worker holds the value of
            // the start that made it: after two quick starts the first worker holds 1, the counter
            // is 2, and the first worker's posts are dropped.
            this.scanGeneration = generation;
        }

        @Override
        public void run() {
            // The roots are read once and reused by all three folder walks below.
            List<String> roots = new ProcessWhitelist(service).getStoragePaths();
            for (List<AppCacheInfo> caches : AppUtils.getAppCacheMap().values()) {
                List<String> paths = new ArrayList<String>();
                long size = 0;
                for (AppCacheInfo cache : caches) {
                    paths.add(cache.path);
                    size += AppUtils.getSize(new File(cache.path));
                }
                // An app with no cache folders has an empty list and a size of 0, so this test
                // also guards caches.get(0); existing but empty cache folders are skipped too.
                if (size > 0) {
                    AppCacheInfo cache = caches.get(0);
                    // All entries of one list share the package and label, so the first one names
                    // the group.
                    post(new ScanTextEvent(cache.label));
                    post(new ScanResultEvent(new ScanResultEvent.Result(
                            ScanResultEvent.Result.TYPE_CACHE, null, paths, cache.label,
                            cache.packageName, size)));
                }
            }
            post(new ScanStepEvent(JCActivity.STEP_CACHE_DONE));
            for (String root : roots) {
                findApks(new File(root));
            }
            post(new ScanStepEvent(JCActivity.STEP_APK_DONE));
            // Every folder under Android/data; JCActivity drops those of installed apps.
            for (String root : roots) {
                // listFiles gives null when the folder is missing or unreadable.
                File[] dirs = new File(root, "Android/data").listFiles();
                if (dirs != null) {
                    for (File dir : dirs) {
                        if (dir.isDirectory()) {
                            postFile(ScanResultEvent.Result.TYPE_RESIDUAL, dir, dir.getName());
                        }
                    }
                }
            }
            post(new ScanStepEvent(JCActivity.STEP_RESIDUAL_DONE));
            for (String root : roots) {
                for (String name : CleanConfig.AD_CACHE_DIRS) {
                    File dir = new File(root, name);
                    if (dir.isDirectory()) {
                        postFile(ScanResultEvent.Result.TYPE_AD, dir, null);
                    }
                }
            }
            post(new ScanStepEvent(JCActivity.STEP_AD_DONE));
            // This runs even for a superseded scan; stopSelf with this startId ends the service
            // only if no newer start has come in.
            service.stopSelf(startId);
        }

        /**
         * Depth-first over a whole volume; a folder that cannot be listed is skipped.
         */
        private void findApks(File dir) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    findApks(file);
                } else if (file.getName().toLowerCase().endsWith(".apk")) {
                    postFile(ScanResultEvent.Result.TYPE_APK, file, null);
                }
            }
        }

        /**
         * A text event goes out before each result; the size walks the whole folder, and
         * packageName is set only for residual folders.
         */
        private void postFile(int type, File file, String packageName) {
            post(new ScanTextEvent(file.getPath()));
            post(new ScanResultEvent(new ScanResultEvent.Result(type, file.getPath(), null,
                    file.getName(), packageName, AppUtils.getSize(file))));
        }

        private void post(Object event) {
            // The counter is read at each post, so a scan goes silent mid-part as soon as a newer
            // start arrives.
            if (scanGeneration == generation) {
                EventBus.getDefault().post(event);
            }
        }
    }
}
