package com.valvavan.clean.boost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvavan.clean.R;
import com.valvavan.clean.ass.AccessibilityGuideLauncher;
import com.valvavan.clean.ass.AssistUtils;
import com.valvavan.clean.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AccesGuideDialog extends BaseActivity implements View.OnClickListener {

    private final static String TAG = AccesGuideDialog.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_access_guide);

        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_button:
                // Request code 10. Whatever comes back, onActivityResult closes this screen.
                AssistUtils.requestPermission(this, 10);
                // The guide is shown straight after the permission screen is requested.
                AccessibilityGuideLauncher.launch(this, R.layout.layout_guide_accessibility, 5000L).show();
                break;

            case R.id.cancel_button:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code or result finishes this activity.
        finish();
    }

    @Override
    public void finish() {
        // Every exit, cancel included, reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
