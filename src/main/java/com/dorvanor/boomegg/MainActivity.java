/*
 * Hosts a web game page in a WebView and connects it to a login and payment SDK. Startup runs
 * onCreate, then the permission check, then the SDK privacy callback, and only that callback's
 * success creates the WebView and loads the page, so webview stays null until then. Pages call
 * into Java through the X5App object. Login requests are posted to mainHandler so the SDK login
 * runs on the main thread, and the result goes back to the page as a JavaScript call. The class
 * also keeps the screen awake on a saved setting, keeps full-screen mode, and forwards lifecycle
 * events to the SDK.
 */
package com.dorvanor.boomegg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNSdk;
import com.fensatec.IFNCallBackHandler;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FNNotiBroadcast;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public WebView webview;
    /**
     * Base page address. LoadDefaultUrl appends its argument to it, and its host is what
     * shouldOverrideUrlLoading compares against to keep navigation inside the WebView.
     */
    private static final String DEFAULT_URL = "https://pass.game.example/pass4/master/pass/110040/index";
    public SharedPreferences gsp;
    /**
     * Held while the saved screen-on setting is true. Only _setScreenOn acquires or releases it,
     * apart from the release in onDestroy.
     */
    public PowerManager.WakeLock powerlock;
    public String temp_gamecn_device_imei = "";
    private Button btn_save, btn_tuichu, btn_charger, btn_login, btn_logout;
    private EditText et_appid, et_gameid, et_money;//输入框
    private TextView tv_msg; //公告
    private ProgressBar myProgressBar;  //进度条
    private boolean isLogin; //登录标题

    public static String TAG = "h5gamecnApp_TAG";
    /**
     * Display height read once in onCreate; the layout listener compares the visible frame and the
     * last touch against it.
     */
    private int mScreenHeight;
    /**
     * Y of the latest touch-down on the WebView, written by the touch listener and read by the
     * layout listener.
     */
    private int touchPosition;
    /**
     * Created in onCreate, so it handles messages on the main thread; message 0 starts the SDK
     * login.
     */
    Handler mainHandler;

    public void LoadDefaultUrl(String value) {
        // 加载默认的url,失败就提示
        Log.d(TAG, "==开始加载url==");
        try {
            // Posting makes loadUrl run on the WebView's thread, so this method can be called from
            // any thread. The catch only sees failures of post itself, such as webview still being
            // null before initialization.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(DEFAULT_URL + value);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "==onCreate==");
        //获取锁
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        powerlock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock:");
        // Not reference counted, so one release undoes any number of acquires.
        powerlock.setReferenceCounted(false);
        // 按保存的设置保持屏幕常亮
        if (_getScreenOn()) {
            _setScreenOn(true);
        }
        mainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        sdkLogin();
                        break;
                    // Only message 0 is sent in this class; any other value just shows a toast.
                    default:
                        Toast.makeText(MainActivity.this, "未知消息：" + msg.what, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
        Log.e(TAG, "T初始化");
        Log.e(TAG, "初始化");
        setContentView(R.layout.activity_main);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        String[] permissions = new String[0];
        // An empty permission list is passed. Startup continues in the permissionsResult callback
        // below, not after this call.
        PermissionsUtils.getInstance().chekPermissions(MainActivity.this, permissions, permissionsResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        FNLifecycleBroadcast.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            Log.d(TAG, "权限通过，可以做其他事情!");
            // After permissions pass, the SDK privacy result decides whether the game loads. Only
            // onSuccess creates the WebView; on failure the screen stays without one.
            FNSdk.onPrivacyResult(new IFNCallBackHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "onSuccess: 权限");
                    // 初始化web
                    initWebViewLoadUrl();
                }

                @Override
                public void onFail(String s) {
                    Log.d(TAG, "onFail: 权限");
                }
            });
        }

        @Override
        public void forbitPermissons() {
            Log.d(TAG, "权限不通过!");
        }
    };


    private void initWebViewLoadUrl() {
        Log.d(TAG, "==initWebViewLoadUrl: webview初始化开始==");
        initWebView();
        Log.d(TAG, "==initWebViewLoadUrl: webview初始化结束==");
        // An empty suffix loads DEFAULT_URL unchanged.
        LoadDefaultUrl("");
    }

    /**
     * Reads the saved setting, defaulting to true, and keeps the preferences in gsp for
     * _setScreenOn.
     */
    public Boolean _getScreenOn() {
        gsp = getSharedPreferences("screenOn", Context.MODE_PRIVATE);
        return gsp.getBoolean("ifOn", true);
    }

    /**
     * Saves the setting synchronously with commit, then holds or releases the wake lock to match.
     * gsp must already be set by _getScreenOn.
     */
    public void _setScreenOn(Boolean set) {
        SharedPreferences.Editor editor = gsp.edit();
        editor.putBoolean("ifOn", set);
        editor.commit();
        if (set) {
            powerlock.acquire();
        } else {
            powerlock.release();
        }
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        webview = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        webview.setLayoutParams(params);
        Log.d(TAG, "initWebView webview: " + webview);
        RelativeLayout lo = findViewById(R.id.activity_main);
        Log.d(TAG, "initWebView lo" + lo);
        // Index 0 places the WebView under the layout's other children, so those are drawn on top
        // of it.
        lo.addView(webview, 0);

        WebSettings settings = webview.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);    //设置WebView的缓存模式
        settings.setDomStorageEnabled(true);    //开启 DOM storage API 功能
        settings.setAppCacheMaxSize(8 * 1024 * 1024);    //设置缓存大小，8M
        settings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        //打开js支持
        settings.setJavaScriptEnabled(true);
        //允许通过javascript打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许自动播放视频
        mediaPlaybackRequiresUserGesture(settings);
        //开启调试模式
        setDebugWebview(webview);

        //用当前webview打开新网址
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the game's own pages load here, where the X5App bridge is; other pages go to
                // the browser.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    Log.d(TAG, "==shouldOverrideUrlLoading: 1111==");
                    // Same host as DEFAULT_URL: returning false lets the WebView load the page
                    // itself. Hosts are compared exactly, so a page on a different subdomain opens
                    // in an outside app.
                    if (Uri.parse(DEFAULT_URL).getHost().equals(Uri.parse(url).getHost())) {
                        return false;
                    }
                    startOutside(url);
                    return true;
                }

                // Payment deep links with this prefix are handed to whatever app handles them.
                if (url.startsWith("weixin://wap/pay?")) {
                    Log.d(TAG, "==shouldOverrideUrlLoading: 2222==");
                    startOutside(url);
                    return true;
                }

                Log.d(TAG, "==shouldOverrideUrlLoading: 3333==");
                // Any other scheme is consumed: returning true with nothing started means the link
                // does nothing.
                return true;
            }
        });

        myProgressBar = findViewById(R.id.myProgressBar);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again if hidden and updates it,
                // so a new page load brings it back.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                } else {

                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webview.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not handled in the WebView; the address is passed to an outside
                // app.
                startOutside(url);
            }
        });
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPosition = (int) event.getY();
                }

                // Returning false leaves the event to the WebView, so recording the touch-down Y
                // never blocks page input.
                return false;
            }
        });
        addLayoutListener(findViewById(R.id.activity_main));
        // Pages reach the inner class below as window.X5App. Its annotated methods are called on a
        // WebView background thread, not the main thread.
        webview.addJavascriptInterface(new JavaScriptInterface(this), "X5App");
    }

    /** Opens the address in the app that views it; with no such app installed, nothing opens. */
    private void startOutside(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no app for " + url);
        }
    }

    public void addLayoutListener(final View main) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // otherHeight is how much of the screen bottom the visible frame leaves out, such
                // as a shown keyboard. keyboardHeight is the distance from the last touch to the
                // screen bottom.
                int otherHeight = mScreenHeight - rect.bottom;

                int keyboardHeight = mScreenHeight - touchPosition;
                // Example: screen height 1920 and visible bottom 1100 give otherHeight 820. A
                // touch at Y 1500 gives 420, so the layout scrolls up by 820 - 420 + 115 = 515. A
                // touch above the covered part scrolls back to 0.
                if (keyboardHeight < otherHeight) {
                    //键盘弹出
                    main.scrollTo(0, otherHeight - keyboardHeight + 115);
                } else {
                    main.scrollTo(0, 0);
                }
            }


        });
    }

    private void setDebugWebview(WebView webview) {
        // This is a static switch, so it applies to every WebView in the app process.
        WebView.setWebContentsDebuggingEnabled(true);
    }

    private void mediaPlaybackRequiresUserGesture(WebSettings settings) {
        // The setting is applied only on API 17 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getOnlyId() {
            return MainActivity.this.getOnlyId();
        }

        @JavascriptInterface
        public void pay(String result) {
            try {
                // A parse error, or a missing field thrown by sdkPay, ends up here and shows a
                // toast with its message.
                sdkPay(new JSONObject(result));
            } catch (Exception e1) {
                Toast.makeText(MainActivity.this, "异常：" + e1.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }

        @JavascriptInterface
        public void logIn() {
            Log.d(TAG, "logIn: 登录");
            // Posts message 0 instead of calling sdkLogin directly, so the login starts on the
            // main thread rather than on the bridge thread.
            mainHandler.sendEmptyMessage(0);
        }

        @JavascriptInterface
        public void logOut() {
            // The SDK is told about the logout with the current user info before that info is
            // cleared.
            FNNotiBroadcast.onLogout(FNUserinfo.getInstance());
            FNUserinfo.getInstance().resetUserInfo();
        }

        @JavascriptInterface
        public void clientReportData(String result) {
            try {
                // A parse error, or a missing field or missing action thrown by reportData, shows
                // a toast.
                reportData(new JSONObject(result));
            } catch (Exception e1) {
                Toast.makeText(MainActivity.this, "异常：" + e1.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void createRole(String result) {
            try {
                new JSONObject(result);
            } catch (Exception e1) {
                Toast.makeText(MainActivity.this, "异常：" + e1.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void loginRole(String result) {
            try {
                new JSONObject(result);
            } catch (Exception e1) {
                Toast.makeText(MainActivity.this, "异常：" + e1.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void quit() {
            MainActivity.this.quitApp();
        }

        @JavascriptInterface
        public Boolean getScreenOn() {
            return _getScreenOn();
        }

        @JavascriptInterface
        public void setScreenOn(Boolean set) {
            // Persists the choice and toggles the wake lock, so the page's setting survives
            // restarts.
            _setScreenOn(set);
        }
    }

    /**
     * Returns ANDROID_ID. When that ID is empty or equals the one listed value, it returns a
     * name-based UUID of the value's UTF-8 bytes instead, which depends only on the input. A null
     * ID matches neither check and is returned as null.
     */
    public String getOnlyId() {
        String onlyId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ("".equals(onlyId) || "9774d56d682e549c".equals(onlyId)) {
            UUID deviceUuid = null;
            try {
                deviceUuid = UUID.nameUUIDFromBytes(onlyId.getBytes("utf8"));
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
                throw new RuntimeException(e);
            }
            onlyId = deviceUuid.toString();
        }
        return onlyId;
    }


    // 退出游戏
    public void quitApp() {
        finish();
    }

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // firstTime starts at 0, so the first press only shows the toast. Example: a press at
        // 10000 ms stores that time, and another at 11500 ms is within 2000 ms and quits. A press
        // at 12500 ms would instead show the toast again and restart the window.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
            quitApp();
        }
    }


    /**
     * Immersive sticky full-screen flags used by doAdapter on API 19 and later.
     */
    final int uiFlag19 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Fallback used by doAdapter on API 14 to 18, which hides only the navigation bar.
     */
    private final int uiFlag14 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private long firstTime = 0;

    /**
     * Runs the three vendor notch probes below in order and stops at the first true. A notched
     * screen only has FLAG_FULLSCREEN cleared and skips the system UI flags. Otherwise the flag
     * set for the running API level is applied. It is called on focus gain, on resume and on every
     * system UI visibility change, so the flags are reapplied each time.
     */
    public void doAdapter() {
        boolean hasNotchScreen = false;
        // 华为
        hasNotchScreen = hasNotchInHuawei(this);
        if (!hasNotchScreen) {
            // oppo
            hasNotchScreen = hasNotchInOppo(this);
        }
        if (!hasNotchScreen) {
            // vivo
            hasNotchScreen = hasNotchInVivo(this);
        }

        if (hasNotchScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlag14);
        }
    }

    /**
     * Loads a vendor notch utility class by reflection and calls its static hasNotchInScreen. If
     * the class is missing or any other exception occurs, the result is false.
     */
    @SuppressWarnings("unchecked")
    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Boolean result = (Boolean) get.invoke(HwNotchSizeUtil);
            if (result != null) {
                ret = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public static boolean hasNotchInOppo(Context context) {
        // Reports a notch only when the package manager lists this feature name.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    @SuppressWarnings("unchecked")
    public static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    if (null != methods[i] && methods[i].getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) methods[i].invoke(ftFeature, 0x00000020);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the screen flags each time the window regains focus.
        if (hasFocus) {
            doAdapter();
        }
    }

    // sdk 生命周期处理  begin
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The lock is released whatever the saved setting is.
        powerlock.release();
        // webview is null if the privacy step never succeeded. Otherwise it is detached from its
        // parent before being destroyed.
        if (webview != null) {
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
        }
        super.onDestroy();
        FNLifecycleBroadcast.getInstance().onLifecycleLaunchActivityDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MainActivity", "onLifecycleActivityRestart");
        // This callback and the restart, activity-result and destroy ones forward the event to the
        // SDK's lifecycle broadcaster after the framework call.
        FNLifecycleBroadcast.getInstance().onLifecycleActivityNewIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        FNLifecycleBroadcast.getInstance().onLifecycleActivityRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResult(requestCode, resultCode, data);
    }

    // sdk 生命周期处理 end


    @Override
    protected void onResume() {
        super.onResume();
        doAdapter();
        // The listener calls doAdapter whenever the system bars' visibility changes, so the screen
        // flags are set again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                doAdapter();
            }
        });
    }


    public void sdkLogin() {
        Log.d(TAG, "==sdkLogin 99开始登陆==");
        FNSdk.Login(new FNLoginNotifier() {
            @Override
            public void onSuccess(FNLoginUserinfo loginResult) {
                ToastUtil.toast("登录成功");
                Log.d(MainActivity.class.getSimpleName(), "FNLoginNotifier:" + loginResult.toString());
                String uid = loginResult.Uid;
                String token = loginResult.Token;
                // The app id is read from application meta-data under the key FN_APP_ID.
                String appid = FNUtils.getApplicationMetaData("FN_APP_ID");

                findViewById(R.id.welcom).setVisibility(View.INVISIBLE);
                // 把登录结果回传给页面
                JSONObject data = new JSONObject();
                try {
                    data.put("uid", uid);
                    data.put("token", token);
                    data.put("appid", appid);

                    // The JSON text is a valid JavaScript object literal, so the page function
                    // receives an object, for example
                    // loginCallbackData({"uid":"u1","token":"t1","appid":"a1"}).
                    MainActivity.this.webview.loadUrl("javascript:" + "loginCallbackData(" + data.toString() + ")");
                    Log.d(TAG, "doAutoLogin: uid=" + uid + ", appid=" + appid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.toast("取消登录");
                Log.d(MainActivity.class.getSimpleName(), "FNLoginNotifier:onCancel");
            }

            // Cancel and failure only show a toast and log; the page is not told.
            @Override
            public void onFailed(String errCode, String errTip) {
                ToastUtil.toast("登录失败");
                Log.d(MainActivity.class.getSimpleName(), "FNLoginNotifier:onFailed");
            }
        });
    }

    /**
     * Builds the order from seven required fields in this order: Pid, Amount as an int, Params,
     * Title, Desc, MoldelId, ContentType. A missing or mistyped field throws JSONException to the
     * caller before any payment starts. The outcome is only shown as a toast and logged; nothing
     * is sent back to the page.
     */
    public void sdkPay(JSONObject result) throws JSONException {
        Log.d(TAG, "sdkPay: " + result.toString());
        FNSdk.Pay(new FNOrderInfo(
                result.getString("Pid"), result.getInt("Amount"), result.getString("Params"),
                result.getString("Title"),
                result.getString("Desc"),
                result.getString("MoldelId"),
                result.getString("ContentType")),
                new FnPaymentNotifier() {
                    @Override
                    public void onSuccess(FNOrderResult result) {
                        ToastUtil.toast("支付成功");
                        Log.d(MainActivity.class.getSimpleName(), "FnPaymentNotifier:" + result.toString());
                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.toast("支付取消");
                        Log.d(MainActivity.class.getSimpleName(), "FnPaymentNotifier:");
                    }

                    @Override
                    public void onFailed(FNOrderResult result, String errTip) {
                        ToastUtil.toast("支付失败");
                        Log.d(MainActivity.class.getSimpleName(), "FnPaymentNotifier:" + result.toString() + ",msg:" + errTip);
                    }
                });
    }

    /**
     * Dispatches on the action field. An unknown action does nothing, and a missing required field
     * throws JSONException.
     */
    public void reportData(JSONObject json) throws JSONException {
        Log.d(TAG, "reportData: " + json.toString());
        String action = json.getString("action");
        switch (action) {
            case "create_role":
                // Server, roleId, level, roleName and openId come from the page. The boolean, the
                // empty string and 0L are fixed, the same as in the login case.
                FNSdk.onCreateRole(new FNRoleinfo(
                        json.getInt("server"),
                        json.getString("roleId"),
                        json.getInt("level"),
                        json.getString("roleName"),
                        false,
                        json.getString("openId"),
                        "",
                        0L)
                );
                Log.d(TAG, "reportData: 创角");
                break;
            case "levelup":
                FNSdk.onLevelUp(json.getInt("level"));
                Log.d(TAG, "reportData: 升级");
                break;
            case "login":
                // Event 2 is logged before the role login is reported.
                FNSdk.onLogEvent(2);// 账号登陆打点
                FNSdk.onLogin(new FNRoleinfo(
                        json.getInt("server"),
                        json.getString("roleId"),
                        json.getInt("level"),
                        json.getString("roleName"),
                        false,
                        json.getString("openId"),
                        "",
                        0L)
                );
                Log.d(TAG, "reportData: 登录");
                break;
            case "server":
                // The server action only logs event 1 and reads no other field.
                FNSdk.onLogEvent(1);// 区服打点
                Log.d(TAG, "reportData: 区服");
                break;
        }
    }

}
