package com.valvavan.clean.common;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.valvavan.clean.main.QuicklyCleanApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 *
 * 清理内存服务
 *
 */
public class ClearMemoryService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);//获得系统里正在运行的activityManager
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // The boost names the apps the user left checked; without the extra every target goes.
        List<String> checked = intent == null ? null : intent.getStringArrayListExtra("packages");
        PackageManager manager = QuicklyCleanApplication.getAppContext().getPackageManager();
        // getRunningAppProcesses may return null, which kills nothing.
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = infos.get(i);
                try {
                    // The process name is looked up as a package name. System apps and this app
                    // are skipped. If the lookup fails, the error is printed and the process is
                    // skipped too.
                    ApplicationInfo applicationInfo = manager.getApplicationInfo(info.processName, 0);
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {//系统进程
                        continue;
                    }
                    if (QuicklyCleanApplication.getAppContext().getPackageName().equals(applicationInfo.packageName)) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                // Anything less important than foreground is a target.
                if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String pkgList[] = info.pkgList;
                    // A process may carry several packages, and each one gets
                    // killBackgroundProcesses first. Then the hidden forceStopPackage is called
                    // through reflection. An exception thrown inside it arrives wrapped in
                    // InvocationTargetException, is printed, and the loop goes on.
                    for (int j = 0; j < pkgList.length; j++) {//一个进程可能包含多个包，逐个结束
                        if (checked != null && !checked.contains(pkgList[j]))
                            continue;
                        am.killBackgroundProcesses(pkgList[j]);
                        Method method = null;
                        try {
                            method = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
                            method.setAccessible(true);
                            method.invoke(am, pkgList[j]);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // One clean a start: the service stops itself and is not restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
