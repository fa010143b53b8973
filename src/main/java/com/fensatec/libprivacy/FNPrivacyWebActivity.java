/*
 * Shows the privacy policy page named by the FN_PRIVACY_URL meta-data in a WebView and turns the
 * user's choice into SDK state. onCreate skips the page and calls onYes(false) when the account
 * request has finished and the privacy flag is already set; otherwise it wires two yes views and
 * two no views. onYes(true) records consent in FNContext and shared preferences, reports it
 * through handlerPrivacyCallBack, then finishes and calls FNSdk.fireLogin. onNo opens
 * FNPrivacyConfirmActivity, whose refuse button reaches exitGame through the static instance,
 * which onCreate sets and finish clears.
 */
package com.fensatec.libprivacy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNSdk;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;

public class FNPrivacyWebActivity extends Activity {
    private static String Tag = "FNPrivacyWebActivity";

    /**
     * Lets toGame and FNPrivacyConfirmActivity.onRefuseBtnClick reach the live screen; it is null
     * once finish has run, so callers test it first.
     */
    static FNPrivacyWebActivity instance;

    /**
     * Assigned only when the page is shown; when onCreate takes the early onYes path it stays
     * null.
     */
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(Tag, "FNPrivacyWebActivity onCreate");

        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_privacy"));

        // Fixes the requested orientation to the one the device is in when the screen opens, so
        // the page keeps that orientation while it is shown.
        this.setScreenOrientation();

        // When consent is already known the page is never loaded, and onYes(false) finishes the
        // screen and fires login without recording consent again.
        if (isReadPrivacy()) {
            Log.d(Tag, "onCreate is read privacy");
            onYes(false);
            return;
        }

        mWebView = this
                .findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_webview"));
        final ImageView back = this
                .findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_back"));
        // The back arrow steps one page back in the WebView and hides itself; onPageStarted shows
        // it again whenever a page other than the policy URL starts loading.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goBack();
                back.setVisibility(View.INVISIBLE);
            }
        });

        //进行设置
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置JavaScript是否可用
        // Every link is loaded inside this WebView rather than handed to another app, so
        // navigation stays in this WebView's history for goBack.
        mWebView.setWebViewClient(new WebViewClient() {
            //重写此方法,实现把加载的url通过自己的方式，而不是丢给系统处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            //当页面开始加载的时候调用此方法
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(Tag, "onPageStarted:" + url);
                // Example: following a link from the policy page starts a different URL, so the
                // arrow appears; coming back to the policy URL hides it. The compare is an exact
                // string match, so the same page with another query or fragment counts as a
                // different page.
                if (!url.equals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"))) {
                    back.setVisibility(View.VISIBLE);
                } else {
                    back.setVisibility(View.INVISIBLE);
                }
            }

        });
        // The same meta-data value that onPageStarted and onBack compare against.
        mWebView.loadUrl(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"));

        // Stores the WebView's user agent string in a static FNContext field.
        FNContext.UserAgent = mWebView.getSettings().getUserAgentString();

        // Both the background view and the text view of each button take clicks, so tapping either
        // triggers the same action.
        this
                .findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_no_bg"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNo();
                    }
                });

        this
                .findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_no_text"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNo();
                    }
                });

        this
                .findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_yes_bg"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYes(true);
                    }
                });

        this
                .findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_yes_text"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYes(true);
                    }
                });

    }

    /**
     * Maps the current configuration to a fixed request: landscape stays landscape, and any other
     * value, including undefined, becomes portrait.
     */
    private void setScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Reports refusal, closes this screen and the activities below it in the task with the same
     * affinity, then ends the process with System.exit(0), so nothing after this call runs.
     */
    public void exitGame() {
        this.handlerPrivacyCallBack(false);
        this.finish();
        this.finishAffinity();
        System.exit(0);
    }

    /**
     * Returns early while a confirm screen is already open, so repeated taps open at most one. The
     * intent is started from the game activity held in FNContext, not from this screen.
     */
    public void onNo() {
        if (FNPrivacyConfirmActivity.instance != null)
            return;
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNPrivacyConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * is_click is true only from the yes buttons; false comes from onCreate and toGame, where
     * consent is already set. Only a click fetches authorization parameters, queues the
     * read-privacy mission, sets and persists the flag and fires the callback; in every case the
     * screen finishes and login is fired.
     */
    public void onYes(boolean is_click) {
        Log.d(Tag, "onYes");

        if (is_click) {
            FNUtils.getAuthorizationParam();
            FNMissions.addReadPrivacyMission();

            FNContext.isReadPrivacy = true;

            // Persists consent under the LOCAL_CACHE_PRIVACY key as the string "true".
            FNUtils.write2SharedPreferences(
                    FNContext.getInstance().getApplicationContext(),
                    FNUtils.LOCAL_CACHE_PRIVACY, "true");

            this.handlerPrivacyCallBack(true);
        }

        this.finish();
        FNSdk.fireLogin();
    }

    /**
     * On the policy page itself this does nothing, so the system back key cannot close the screen;
     * on any other page it steps back in history.
     */
    public void onBack() {
        if (mWebView.getUrl().equals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL")))
            return;
        mWebView.goBack();
    }

    /**
     * Both must hold: the account request has finished and the privacy flag is set; if either is
     * false the page has to be shown.
     */
    public static boolean isReadPrivacy() {
        return FNMissions.isAccountRequestFinished && FNContext.isReadPrivacy;
    }

    /**
     * Lets other code close an open privacy screen once consent becomes known after it opened;
     * with no instance, or without both flags, it only logs.
     */
    public static void toGame() {
        Log.d(Tag, "toGame");
        if (instance == null) {
            Log.d(Tag, "instance is null");
        }
        if (instance != null && isReadPrivacy()) {
            instance.onYes(false);
        }
    }

    /**
     * Broadcasts the decision to lifecycle listeners, then answers the handler on FNSdk with
     * "agree" or "refuse" and clears it, so a later call reaches only the broadcast until a new
     * handler is set.
     */
    private void handlerPrivacyCallBack(Boolean agree) {
        FNLifecycleBroadcast.getInstance().onPrivacyAuthorization(agree);

        if (FNSdk.privacyCallBackHandler != null) {
            if (agree) {
                FNSdk.privacyCallBackHandler.onSuccess("agree");
            } else {
                FNSdk.privacyCallBackHandler.onFail("refuse");
            }
            FNSdk.privacyCallBackHandler = null;
        }
    }

    @Override
    public void finish() {
        // Cleared before the base finish so toGame and the confirm screen's refuse button no
        // longer reach this screen.
        instance = null;
        super.finish();
        // Zero for both animations makes the screen close without a transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        Log.d(Tag, "onBackPressed");
        // Replaces the default back behaviour, so the back key goes through onBack and never
        // finishes the screen directly.
        this.onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(Tag, "onResume");
    }

}
