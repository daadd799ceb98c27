package com.mopub.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.text.format.Formatter;

import com.valvavan.clean.common.bean.RunningProcessBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own background process killer: lists the running apps and kills them, answering the
 * freed memory as a size text.
 */
public class ClearAppsUtil {

    /**
     * One entry per running process that is an installed app other than this one.
     */
    public static List<RunningProcessBean> getrunningprocesslist(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<RunningProcessBean> processes = new ArrayList<RunningProcessBean>();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return processes;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (context.getPackageName().equals(appProcess.processName)) {
                continue;
            }
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(appProcess.processName, 0);
                Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{appProcess.pid});
                RunningProcessBean bean = new RunningProcessBean();
                bean.setPackageName(applicationInfo.packageName);
                bean.setLabel(applicationInfo.loadLabel(pm).toString());
                // Private dirty memory is given in kB.
                bean.setMemory(memoryInfo[0].getTotalPrivateDirty() * 1024L);
                processes.add(bean);
            } catch (PackageManager.NameNotFoundException e) {
                // A process name that is no package name, such as "pkg:remote".
            }
        }
        return processes;
    }

    /**
     * Kills the listed apps' background processes and returns their summed memory as text.
     */
    public static String killprocess(List<RunningProcessBean> processes, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long releaseSize = 0;
        for (RunningProcessBean process : processes) {
            activityManager.killBackgroundProcesses(process.getPackageName());
            releaseSize += process.getMemory();
        }
        return Formatter.formatFileSize(context, releaseSize);
    }
}
