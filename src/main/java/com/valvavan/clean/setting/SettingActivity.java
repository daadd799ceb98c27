/*
 * Settings screen with a switch image per feature (boost charging, notification, shortcut, unlock,
 * app clean) plus rows for rating, privacy, about and feedback. initViews reads each stored state
 * from AdHelper or FeatureSwitches, draws the matching on or off image, and shows a feature's row
 * only when its FeatureSwitches weight is 2. onClick flips the local boolean, redraws the image
 * and writes the new value back through AdHelper, with side effects for some switches: boost
 * starts LockManager, shortcut creates or removes the launcher shortcut, and notification posts a
 * CleanEvent. Usage is logged to MobclickAgent and a screen view to the application Tracker.
 */
package com.valvavan.clean.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.common.event.CleanEvent;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.lock.LockManager;
import com.valvavan.clean.main.FeatureSwitches;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = SettingActivity.class.getSimpleName();
	private LinearLayout titleBar;
	private RelativeLayout markRow;

	private RelativeLayout feedbackRow;

	private RelativeLayout aboutRow;

	private RelativeLayout privacyRow;
	private TextView versionText;
	private ImageView boostSwitch;
	private ImageView notificationSwitch, appCleanSwitch;

	/**
	 * Initial values are replaced in initViews by the stored settings before any click can flip
	 * them.
	 */
	private boolean boostOn = false;
	private boolean notificationOn = true;

	private LocationInfoBean locationInfo;

	private ImageView unlockSwitch;

	private boolean unlockOn = false;

	private ImageView shortcutSwitch;

	private boolean shortcutOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Created before initViews, because both initViews and the boost click read its country.
		locationInfo = new LocationInfoBean(this);
		initViews();
		// Get tracker.
		Tracker tracker = QuicklyCleanApplication.instance.getTracker();
		// Set screen name.
		tracker.setScreenName(TAG);
		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	private void initViews() {
		titleBar = (LinearLayout) findViewById(R.id.ll_title);
		titleBar.setOnClickListener(this);
		markRow = (RelativeLayout) findViewById(R.id.rl_mark);
		markRow.setOnClickListener(this);
		feedbackRow = (RelativeLayout) findViewById(R.id.rl_feedback);
		feedbackRow.setOnClickListener(this);
		aboutRow = (RelativeLayout) findViewById(R.id.rl_about);
		aboutRow.setOnClickListener(this);
		privacyRow = (RelativeLayout) findViewById(R.id.rl_privacy);
		privacyRow.setOnClickListener(this);
		boostSwitch = (ImageView) findViewById(R.id.img_off_on);
		boostSwitch.setOnClickListener(this);
		unlockSwitch = (ImageView) findViewById(R.id.img_unlock_off_on);
		unlockSwitch.setOnClickListener(this);
		versionText = (TextView) findViewById(R.id.tv_version);
		// The version shown comes from PrefsUtil, the same source AboutActivity uses.
		versionText.setText(PrefsUtil.getVersionName());
        appCleanSwitch = (ImageView) findViewById(R.id.f1_appclean_img_off_on);
        appCleanSwitch.setOnClickListener(this);
		boostOn = AdHelper.isBoostChargeOn(this);
		if (boostOn) {
			boostSwitch.setImageResource(R.drawable.switch_on);
		} else {
			boostSwitch.setImageResource(R.drawable.switch_off);
		}
		notificationSwitch = (ImageView) findViewById(R.id.img_notification_off_on);
		notificationSwitch.setOnClickListener(this);
		notificationOn = AdHelper.isNotificationToggleEnabled(this);
		if (notificationOn) {
			notificationSwitch.setImageResource(R.drawable.switch_on);
		} else {
			notificationSwitch.setImageResource(R.drawable.switch_off);
		}
		shortcutSwitch = (ImageView) findViewById(R.id.img_short_off_on);
		shortcutSwitch.setOnClickListener(this);
		shortcutOn = AdHelper.isShortcutEnabled(this);
		if (shortcutOn) {
			shortcutSwitch.setImageResource(R.drawable.switch_on);
		} else {
			shortcutSwitch.setImageResource(R.drawable.switch_off);
		}
		// The app-clean image is drawn from FeatureSwitches here, which reads the same
		// AdHelper.isApkCleanEnabled value that its click handler flips.
		if(FeatureSwitches.isAppCleanEnabled( getApplicationContext())) {
         	appCleanSwitch.setImageResource(R.drawable.switch_on);
		} else {
         	appCleanSwitch.setImageResource(R.drawable.switch_off);
		}
		unlockOn = AdHelper.isUnlockEnabled(this);
		if (unlockOn) {
			unlockSwitch.setImageResource(R.drawable.switch_on);
		} else {
			unlockSwitch.setImageResource(R.drawable.switch_off);
		}

		int weightnotification = FeatureSwitches.getNotificationWeight(this);
		// Only weight 2 makes a row visible; any other value, including 0 or an unknown value,
		// hides it.
		if (weightnotification == 2) {
			findViewById(R.id.rl_notification_on_off).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_notification_on_off).setVisibility(View.GONE);
		}

		int weightunlock = FeatureSwitches.getUnlockWeight(this);
		if (weightunlock == 2) {
			findViewById(R.id.rl_unlock_on_off).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_unlock_on_off).setVisibility(View.GONE);
		}
		int weightshortcut = FeatureSwitches.getShortcutWeight(this);
		if (weightshortcut == 2) {
			findViewById(R.id.rl_short_cut_on_off).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_short_cut_on_off).setVisibility(View.GONE);
		}
		int weightboost = FeatureSwitches.getBoostWeight(this);
		if (weightboost == 2) {
			findViewById(R.id.rl_boost_charge_on_off).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_boost_charge_on_off).setVisibility(View.GONE);
		}
		int weightapkclean = FeatureSwitches.getApkCleanWeight(this);
		if (weightapkclean == 2) {
			findViewById(R.id.rl_apk_clean_on_off).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_apk_clean_on_off).setVisibility(View.GONE);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("country", locationInfo.getCountry());
		MobclickAgent.onEvent(this, "entry_setting_activity_count", map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title:
			// Routing through onBackPressed makes the title bar behave like the back key.
			this.onBackPressed();
			break;
		case R.id.rl_mark:
			// Tries the Play Store activity explicitly first. If starting it throws, e.g. when
			// that app is absent, any handler of the market Uri is used instead; with none,
			// nothing is shown.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						PrefsUtil
								.getMarketUri(getApplicationContext().getPackageName()));
				intent.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				startActivity(intent);
				// Runs only if startActivity did not throw.
				System.gc();
			} catch (Exception e) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, PrefsUtil
							.getMarketUri(getApplicationContext().getPackageName())));
				} catch (Exception e2) {
				}
			}
			break;
		case R.id.rl_privacy:
			// Any failure while opening the privacy Uri is ignored and the screen stays as it is.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						PrefsUtil.getPrivacyUri(this));
				startActivity(intent);
				System.gc();
			} catch (Exception e) {
			}
			break;
		case R.id.rl_about:
			this.startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.rl_feedback:
			// message/rfc822 below limits the chooser to apps that send mail; the chooser title
			// comes from a string resource.
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example"); // 设置邮件地址
			it.putExtra(Intent.EXTRA_SUBJECT, "");// 设置主题
			it.putExtra(Intent.EXTRA_CC, new String[] { "feedback@mail.example" });
			// Extras are keyed by name, so this array replaces the single string put above as the
			// EXTRA_EMAIL value.
			it.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@mail.example" });
			it.putExtra(Intent.EXTRA_TEXT, "");
			it.setType("message/rfc822");
			startActivity(Intent.createChooser(it,
					getString(R.string.chose_the_software_to_send_email)));
			break;
		case R.id.img_off_on:
			// Turning boost on both stores the flag and starts LockManager; turning it off only
			// stores the flag.
			boostOn = !boostOn;
			if (boostOn) {
				boostSwitch.setImageResource(R.drawable.switch_on);
				AdHelper.setBoostChargeOn(this, true);
				LockManager.getInstance().start(this);
			} else {
				boostSwitch.setImageResource(R.drawable.switch_off);
				AdHelper.setBoostChargeOn(this, false);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("country", locationInfo.getCountry());
			map.put("boost_charging", String.valueOf(boostOn));
			// Logged only for the boost switch, carrying the new state as "true" or "false".
			MobclickAgent.onEvent(this, "entry_setting_activity_switch_count", map);
			break;
		case R.id.img_short_off_on:
			shortcutOn = !shortcutOn;
			if (shortcutOn) {
				shortcutSwitch.setImageResource(R.drawable.switch_on);
				// The shortcut is changed before the flag is stored, so the stored value follows
				// the user's choice even if the shortcut call has no visible effect.
				PrefsUtil.createShortcut(this);
			} else {
				shortcutSwitch.setImageResource(R.drawable.switch_off);
				PrefsUtil.removeShortcut(this);
			}
			AdHelper.setShortcutEnabled(this, shortcutOn);
			break;

		case R.id.img_unlock_off_on:
			unlockOn = !unlockOn;
			if (unlockOn) {
				unlockSwitch.setImageResource(R.drawable.switch_on);
			} else {
				unlockSwitch.setImageResource(R.drawable.switch_off);
			}
			AdHelper.setUnlockEnabled(this, unlockOn);
			break;
		case R.id.img_notification_off_on:
			 notificationOn = !notificationOn;
			if (notificationOn) {
				notificationSwitch.setImageResource(R.drawable.switch_on);
			} else {
				notificationSwitch.setImageResource(R.drawable.switch_off);
			}
            // Subscribers hear about the new notification state through EventBus before AdHelper
            // stores it.
            CleanEvent event = new CleanEvent();
            event.setEnabled(notificationOn);
            EventBus.getDefault().post(event);
            AdHelper.setNotificationToggleEnabled(this, notificationOn);
			break;
		case R.id.f1_appclean_img_off_on:
			// The new state is the inverse of the stored AdHelper value, since this switch keeps no
			// local field.
			boolean appCleanOn = !AdHelper
					.isApkCleanEnabled(getApplicationContext());
			if (appCleanOn) {
				appCleanSwitch.setImageResource(R.drawable.switch_on);
			} else {
				appCleanSwitch.setImageResource(R.drawable.switch_off);
			}
			AdHelper.setApkCleanEnabled(this, appCleanOn);
			break;
		default:
			break;
		}
	}

}
