/*
 * Shows a permission hint screen that LockStartActivity opens over the vendor settings page. Its
 * only button closes it, and onResume and onPause bracket the analytics page timing under the
 * class's simple name.
 */
package com.valvavan.clean.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.umeng.analytics.MobclickAgent;

public class PopPermissionActivity extends Activity {
    private TextView applyButton;
    /**
     * The page name for the analytics timing calls.
     */
    private static final String tag = PopPermissionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_permission);
        applyButton = (TextView) findViewById(R.id.ll_apply);
        applyButton.setOnClickListener(new ApplyClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(tag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(tag);
    }

    static class ApplyClickListener implements View.OnClickListener {
        private final PopPermissionActivity activity;

        ApplyClickListener(PopPermissionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only closes the hint; it grants nothing by itself.
            activity.finish();
        }
    }
}
