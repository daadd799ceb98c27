/*
 * Screen that shows a web page chosen by the "url_type" intent extra: "private_policy" loads the
 * privacy policy page into the WebView and sets the matching title. The shared layout's settings
 * button is hidden, and the back button closes the screen. Resume and pause report page start and
 * end to analytics under TAG.
 */
package com.valvavan.clean.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends BaseActivity {

    private static final String TAG = WebActivity.class.getSimpleName();
    private WebView webView;
    private ImageButton settingButton;
    private TextView titleView;
    private ImageView backButton;
    private String urlType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        // A null intent leaves urlType null, and loadContent then treats it as no match.
        if (intent != null) {
            urlType = intent.getStringExtra("url_type");
        }
        // Views must be bound first, because loadContent writes to webView and titleView.
        initViews();
        loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // TAG is used as the page name, so each start here pairs with the end sent in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.wb_privacy);
        settingButton = (ImageButton) findViewById(R.id.ib_setting);
        settingButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new WebBackClickListener(this));
    }

    private void loadContent() {
        // isEmpty runs before equals, so a null type never reaches equals. Any type other than
        // "private_policy" loads no page and leaves the title as the layout set it.
        if (!StringUtil.isEmpty(urlType) && urlType.equals("private_policy")) {
            String url = "https://policy.example/app/privacy.html";
            webView.loadUrl(url);
            titleView.setText(R.string.Privacy_Policy);
        } else if (!StringUtil.isEmpty(urlType) && urlType.equals("user_exp")) {
        }
    }

    /**
     * The back button closes the page.
     */
    static class WebBackClickListener implements View.OnClickListener {
        private final WebActivity activity;

        WebBackClickListener(WebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
