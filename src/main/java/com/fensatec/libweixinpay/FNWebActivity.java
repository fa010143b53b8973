package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fensatec.util.ResourceUtil;

/**
 * Full-screen web page, used for the privacy link, with JavaScript enabled. The address comes from
 * the "url" extra.
 */
public class FNWebActivity extends Activity {

    private static String Tag = FNWebActivity.class.getSimpleName();


    static FNWebActivity instance = null;
    private String urlStr = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Kept so back can tell whether the user has navigated away from the first page.
        urlStr = getIntent().getStringExtra("url");

        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_web"));

        WebView webView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_privacy_webview"));

        webView.getSettings().setJavaScriptEnabled(true);

        // A plain client keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());


        webView.loadUrl(urlStr);

        //返回
        ImageView backBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_privacy_btn_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FNWebActivity.this.finish();
            }
        });

    }

    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Also cleared when the system destroys the screen without finish(), so the link opens
        // again.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    /**
     * Walks back through the pages visited here. On the first page it re-enables the login buttons
     * and closes; before the first page has committed there is no URL, and back closes too.
     */
    public void onBackPressed() {
        Log.d(Tag, "onBackPressed");
        WebView webView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_privacy_webview"));
        if (webView.getUrl() != null && !webView.getUrl().equals(urlStr)) {
            webView.goBack();
        } else {
            FNLoginActivity.enableBtn();
            super.onBackPressed();
        }
    }
}
