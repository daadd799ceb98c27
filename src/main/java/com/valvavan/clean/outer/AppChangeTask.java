package com.valvavan.clean.outer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.quicklyclean.ads.external.helper.AdHelper;

/**
 * Looks up the changed app's name off the main thread and, while the app-clean switch is on,
 * hands the receiver (message 8193) the intent that opens AppCleanActivity.
 */
public class AppChangeTask extends AsyncTask<Void, Void, Intent> {
	private AppChangeReceiver receiver;
	private Intent intent;
	private Context context;
	private String packageName;

	public AppChangeTask(AppChangeReceiver receiver, Intent intent, Context context, String packageName) {
		this.receiver = receiver;
		this.intent = intent;
		this.context = context.getApplicationContext();
		this.packageName = packageName;
	}

	@Override
	protected Intent doInBackground(Void... params) {
		if (!AdHelper.isApkCleanEnabled(context)) {
			return null;
		}
		boolean install = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
		// A removed package has no name left to find; AppCleanActivity then shows the package.
		String appName = null;
		if (install) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
				appName = info.loadLabel(pm).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		Intent cleanIntent = new Intent(context, AppCleanActivity.class);
		cleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cleanIntent.putExtra("packagename", packageName);
		cleanIntent.putExtra("isinstall", install ? "1" : "0");
		cleanIntent.putExtra("appname", appName);
		return cleanIntent;
	}

	@Override
	protected void onPostExecute(Intent cleanIntent) {
		if (cleanIntent != null) {
			receiver.handler.obtainMessage(8193, cleanIntent).sendToTarget();
		}
	}
}
