/*
 * Reacts to package broadcasts by reading an ad configuration, deciding from its mode whether to
 * act, and then starting QuicklyCleanSupportService and an AppChangeTask for the affected package.
 * The receiver keeps the Context from its last onReceive so that launchActivity can start an
 * Intent later. ReceiverHandler holds the receiver only weakly and forwards messages with what
 * 8193 to launchActivity, which uses that stored Context.
 */
package com.valvavan.clean.outer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valvavan.clean.common.QuicklyCleanSupportService;
import com.valvavan.clean.common.util.PrefsUtil;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.quicklyclean.ads.internal.bean.AdConfigBean;

import java.lang.ref.WeakReference;

public class AppChangeReceiver extends BroadcastReceiver {
	private String tag = AppChangeReceiver.class.getSimpleName();
	String label;
    private Context context;

	/**
	 * Created with the receiver itself, so every receiver instance has its own handler pointing
	 * back at it through a WeakReference.
	 */
	final ReceiverHandler handler = new ReceiverHandler(this);

	@Override
	public void onReceive(Context context, Intent intent) {
		//读取配置信息
		String config = AdHelper.getAppChangeConfig(context);
		AdConfigBean configBean = new AdConfigBean(config);
		// Mode 0 disables all handling; mode 1 adds the extra gates below; any other mode goes
		// straight on.
		if(configBean.mode == 0) return;
		if(configBean.mode == 1){
			// In mode 1 nothing happens when PrefsUtil reports unavailable or when count has
			// reached exactly maxCount, e.g. count 3 with maxCount 3.
			if(!PrefsUtil.isAvailable(context) || (configBean.count == configBean.maxCount)) return;
		}
    	context.startService(new Intent(context, QuicklyCleanSupportService.class)); 
    	// Kept so launchActivity can start activities after onReceive returns; it is null until
    	// the first broadcast passes the checks.
    	this.context = context;
        // For a package: data Uri such as package:com.example.app the scheme-specific part is
        // com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
	   	 if(!TextUtils.isEmpty(packageName)){
       	  if(context.getPackageName() .equals(packageName))  return;
       	  new AppChangeTask(this, intent, context, packageName).execute();
        }
    
    }
	static class ReceiverHandler extends Handler {
		WeakReference<AppChangeReceiver> receiverRef;

		public ReceiverHandler(AppChangeReceiver receiver) {
			receiverRef = new WeakReference<AppChangeReceiver>(receiver);
		}

		@Override
		public void handleMessage(Message msg) {
			// A null result means the receiver has already been garbage collected, and the message
			// is dropped.
			AppChangeReceiver receiver = receiverRef.get();
			// 8193: the message carries an Intent to launch
			if (receiver != null && msg.what == 8193) {
				receiver.launchActivity((Intent) msg.obj);
			}
		}
	}
	
	private void launchActivity(Intent intent) {
		// Does nothing unless onReceive has already stored a Context and the message carried an
		// Intent.
		if (context != null && intent != null) {
			context.startActivity(intent);
		}
	}
	
	
}
