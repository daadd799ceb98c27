package com.valvavan.clean.ass;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.valvavan.clean.common.PowerAccessibilityService;
import com.valvavan.clean.main.QuicklyCleanApplication;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 辅助功能
 *
 */

public class MyAcceService extends AccessibilityService {

    private static final String TAG = MyAcceService.class.getSimpleName();
    /**
     * Set to the current time on every event from Settings or this app.
     */
    private long lastEventTime;

    //是否在工作
    public static boolean enabled = false;
    /**
     * Kept so onDestroy can unregister the same instance registered in onCreate.
     */
    private CommandReceiver receiver;

    //查找控件 ForceStop用的资源ID
    private String[] forceStopViewIds = new String[]{"com.android.settings:id/force_stop_button", "android:id/button1"};
    // 查找控件 ForceStop用的按钮文本
    private String[] forceStopTexts = new String[]{
            "Force stop", "End", "FORCE STOP", "结束运行", "强行停止",
            "强制停止", "فرض الإيقاف", "Beenden erzwingen", "Forzar detención", "Forcer l'arrêt", "Termina", "強制停止", "Forçar parada", "Durmaya zorla"
    };


    // 查找控件 OK用的资源ID
    private String[] confirmViewIds = new String[]{"android:id/button1"};
    // 查找控件 OK用的按钮文本
    private String[] confirmTexts = new String[]{
            "OK", "是", "ok", "确定", "موافق", "Aceptar", "Oke", "Tamam", "yes", "\u041e\u041a", "Да", "Во ред", "\u0398\u0136",
            "\u200f\u0646\u0639\u0645", "Ja", "Sí", "Oui", "Ya", "Si", "はい", "Sim", "Evet", "예", "យល់ព្រម", "လုပ်မည်", "ใช่", "ඔව්", "ಹೌದು", "Bəli", "Da", "Ano",
            "Bai", "Já", "Ndiyo", "\u200f\u0628\u06d5\u06b5\u06ce", "Jā", "Taip", "Igen", "Ha", "Tak", "\u00c1no", "Kyllä", "Có", "Ναι", "Иә", "Так", "დიახ", "Այო", "\u200f\u0628\u0644\u0647",
            "አዎ", "ठीक छ", "होय", "हो", "हाँ", "হ্যাঁ", "ਹਾਂ", "હા", "ஆம்", "Oldu", "Onartu", "კარგი", "ALLOW",
            "结束运行", "强行停止", "فرض الإيقاف", "Beenden erzwingen", "Forzar detención", "Forcer l'arrêt", "Termina", "強制停止", "Forçar parada", "Durmaya zorla",
            "FORCE STOP", "\u5f3a\u5236\u505c\u6b62", "允許", "允许", "許可", "ZULASSEN", "PERMITIR", "AUTORISER", "CONSENTI", "PA3PE\u0428\u0418\u0422\u042c", "\u0130Z\u0130N VER", "سماح", "確定"
    };

    @Override
    public void onCreate() {
        super.onCreate();
        log("MyAccessibilityService -- onCreate");

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // CommandReceiver gets these three actions while the service is alive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("access.intent.action.no.permission");
        filter.addAction("access.intent.action.PERMISSION");
        filter.addAction("access.intent.action.ECHO");
        receiver = new CommandReceiver();
        registerReceiver(receiver, filter);

    }

    /**
     * Runs on the main thread, so the Handler below is bound to the main looper. Only the ECHO
     * action is handled; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActionEvent event) {
        switch (event.action) {
            case "access.intent.action.ECHO": {
                // DelayedClickTask runs once, 1000 ms after the ECHO event.
                new Handler().postDelayed(new DelayedClickTask(this), 1000L);
                break;
            }
        }
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Nothing is handled until the static flag is set; it starts false.
        if (!MyAcceService.enabled) {
            return;
        }
        AccessibilityNodeInfo source = null;
        //只处理 包名是 当前应用包名，或是 设置的 包名的过滤
        CharSequence packageName = event.getPackageName();

        // Only Settings and this app's own windows are handled. An event from any other package,
        // or with none, sends TakeoffAnyWay and stops here.
        if ("com.android.settings".equals(packageName)
                || QuicklyCleanApplication.getAppContext().getPackageName().equals(packageName)) {

        } else {
            sendBroadcast(new Intent(PowerAccessibilityService.ACTION_TAKEOFF));
            return;
        }

        lastEventTime = System.currentTimeMillis();

        log("PackageName:\t" + event.getPackageName());
        log("BeforeText :\t" + event.getBeforeText());
        log("ClassName  :\t" + event.getClassName());
        // Without a class name the screen cannot be matched, so the event is dropped.
        if (event.getClassName() == null)
            return;

        source = event.getSource();
        String className = event.getClassName().toString();

        //进入 详细页，查找 停止按钮 并点击
        if (className.endsWith("InstalledAppDetailsTop") || "com.android.settings.applications.InstalledAppDetailsTop".equals(className)) {
            // Text is tried first and resource IDs second. If neither finds an enabled Button that
            // accepts the click, the detail screen is asked to close.
            if (clickByText(source, forceStopTexts) || clickById(source, forceStopViewIds))
                log("click ForceStop Succ");
            else {
                log("点击 ForceStop 失败");
                //如果不存在 ForceStop，就要关闭 详细页
                sendBroadcast(new Intent(PowerAccessibilityService.ACTION_CLOSE_DETAIL));
            }
        }
        //点击 确定
        if (className.endsWith("AlertDialog")) {
            // The same fallback applies to a dialog: if no confirm button is clicked, the detail
            // screen is closed.
            if (clickByText(source, confirmTexts) || clickById(source, confirmViewIds)) {
            } else {
                log("点击 ok 失败");
                //如果不存在 OK 按钮，继续 把详细页 关闭
                sendBroadcast(new Intent(PowerAccessibilityService.ACTION_CLOSE_DETAIL));
            }
        }
    }


    // 根据文本 查找控件，并点击按钮
    private boolean clickByText(AccessibilityNodeInfo nodeInfo, String[] texts) {
        // Texts are tried in array order, and findAccessibilityNodeInfosByText matches by
        // case-insensitive containment. The first Button found decides the result. If it is
        // disabled or rejects the click, the method returns false without trying later texts.
        // Matches that are not Buttons are skipped. Any exception, including one from a null node,
        // also gives false.
        try {
            List<AccessibilityNodeInfo> list = null;

            for (String key : texts) {
                list = nodeInfo.findAccessibilityNodeInfosByText(key);
                if (list != null && list.size() > 0) {
                    log("\tfindByTxt:\t" + key);
                    for (AccessibilityNodeInfo item : list) {
                        if (item == null) continue;
                        if (item.getClassName().equals(Button.class.getName())) {
                            if (!item.isEnabled())
                                return false;

                            if (item.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    //通过ID 查找按钮 并点击
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean clickById(AccessibilityNodeInfo nodeInfo, String[] ids) {
        // Lookup by view ID needs API 18, so on older devices only the text search can succeed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;

        try {
            List<AccessibilityNodeInfo> list = null;
            for (String key : ids) {
                // IDs must be fully qualified, as "package:id/name". The return rules are the same
                // as clickByText.
                list = nodeInfo.findAccessibilityNodeInfosByViewId(key);
                if (list != null && list.size() > 0) {
                    log("\tfindById:\t" + key);
                    for (AccessibilityNodeInfo item : list) {
                        if (item == null) continue;
                        if (item.getClassName().equals(Button.class.getName())) {
                            if (!item.isEnabled())
                                return false;

                            if (item.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public void onInterrupt() {
    }

    private void log(CharSequence msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The null check only matters if onCreate stopped before registering.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    public static class ActionEvent {
        public String action;

        public ActionEvent(String action) {
            this.action = action;
        }
    }

    /**
     * Hands every received action to the main-thread subscriber above.
     */
    static class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new ActionEvent(intent.getAction()));
        }
    }

    /**
     * Presses Back, which closes the detail screen the boost opened.
     */
    static class DelayedClickTask implements Runnable {
        private final MyAcceService service;

        DelayedClickTask(MyAcceService service) {
            this.service = service;
        }

        @Override
        public void run() {
            service.performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

}
