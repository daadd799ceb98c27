package com.valvavan.clean.common;

import android.app.Activity;

/**
 * Base of the app's screens. It is a plain Activity, so the screens can use android.app.Fragment.
 */
public class BaseActivity extends Activity {
}
