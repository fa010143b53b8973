/*
 * Shows the forum web page full-screen in a WebView on top of the game. onCreate looks up the
 * layout and views by resource name, wires the back button, then configures the WebView and loads
 * the forum home URL built from the FN_APP_ID metadata. The hardware back key and the on-screen
 * button both go through onBack, which steps back in web history and closes the screen once the
 * home page is reached. The static instance field is shared with ForumProvider so that only one
 * forum screen is open at a time.
 */
package com.fensatec.libForum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;

@SuppressLint("SetJavaScriptEnabled")
public class FNForumWebActivity extends Activity {
    private static String Tag = FNForumWebActivity.class.getSimpleName();
    /**
     * Set while the forum screen is open and cleared in finish() or onDestroy(); ForumProvider
     * checks it so a second click does not open another copy.
     */
    static FNForumWebActivity instance;
    private WebView mWebView;
    private Button mBtnBack;

    private String Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so ForumProvider treats the screen as open from the moment it
        // is created.
        instance = this;
        // Resources are looked up by name at runtime, so the layout and both ids must exist under
        // exactly these names.
        setContentView(ResourceUtil.getResourcesIdByName(this,"layout", "activity_web_forum"));

        mBtnBack = findViewById(ResourceUtil.getResourcesIdByName(this,"id", "fn_forum_btn_back"));
        mWebView = findViewById(ResourceUtil.getResourcesIdByName(this,"id", "fn_forum_web_view"));


        setOnClickListener();
        // Must run after the views are found, since it configures mWebView directly.
        setWebView();
    }

    public void onBack(){
        // Guards calls that arrive before onCreate has found the view.
        if (mWebView == null)
            return;
        mWebView.goBack();
        // Compared against the exact home URL, including the appid query, so any other page keeps
        // the screen open; before the first page has committed there is no URL, and back closes.
        if (mWebView.getUrl() == null || mWebView.getUrl().equals(this.Url)) {
            finish();
            // Sent only after finish(), with the same value 2 that ForumProvider's click handler
            // filters on.
            FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(2);
        }
    }

    @Override
    public void finish() {
        // Cleared here rather than in onDestroy, so ForumProvider can open a new screen as soon as
        // this one starts closing.
        instance = null;
        super.finish();
        // Zero for both animations removes the exit transition, and it takes effect only when
        // called right after finish().
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Also cleared when the system destroys the screen without finish().
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.d(Tag, "onBackPressed");
        onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(Tag, "onResume");
    }

    private void setOnClickListener(){
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void setWebView() {
        // Kept in the field because onBack compares the current page against it; with an app id of
        // 123, the query ends in appid=123.
        this.Url = "https://forum-host.example/html/forum/#/home?appid="  + FNUtils.getApplicationMetaData("FN_APP_ID");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The cache path points into the app's own cache directory and is set before the app cache
        // is enabled.
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(Tag, "url:" + url);
                // QQ SDK links and APK downloads are handed to external apps
                if (url.startsWith("mqqopensdkapi://") || url.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle it, the link is only logged and the page stays
                        // where it was.
                        Log.d(Tag, "no app for " + url);
                    }
                } else {
                    // Other URLs load in this same WebView, so they enter the back history that
                    // onBack walks.
                    view.loadUrl(url);
                }
                // Returning true in both branches tells the WebView that this method handled the
                // URL.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(Tag, "onPageStarted:" + url);
            }
        });
        // Loaded last, after the client is set, so redirects during the first load also go through
        // shouldOverrideUrlLoading.
        mWebView.loadUrl(Url);
    }
}
