package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fensatec.user.FNUserinfo;

/**
 * The SDK's shared state: the application, the game (launch) activity, the UI thread handler and
 * the analysis registry, with the device and privacy flags read across the SDK.
 */
public class FNContext implements Application.ActivityLifecycleCallbacks {

    public static String UserAgent = "";
    /** Consent to the privacy page, loaded from FNUtils.LOCAL_CACHE_PRIVACY at start. */
    public static boolean isReadPrivacy = false;
    /** Set by a provider that shows the privacy page itself (see FNSdk.onPrivacyResult). */
    public static boolean sdkCheckPrivacy = false;
    /** A login result held back until anti-addiction finishes. */
    public static boolean isLoginCbHolded = false;
    public static String MAC1;
    public static String ANDROIDID;
    public static String IMEI;
    public static String DeviceName;

    private static FNContext instance;

    private Application application;
    private Activity gameActivity;
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    private final FNAnalysis analysis = new FNAnalysis();

    /**
     * A content provider may ask for the context before Application.onCreate; the providers it
     * registers then stay with the application that attaches.
     */
    public static synchronized FNContext getInstance() {
        if (instance == null) {
            instance = new FNContext();
        }
        return instance;
    }

    /** Attaches the application; a new run of the application starts from a fresh context. */
    static synchronized void init(Application app) {
        // Only a context already attached to an application is replaced, and its providers go with
        // it. A context created earlier by a content provider is kept.
        if (instance != null && instance.application != null) {
            instance.application.unregisterActivityLifecycleCallbacks(instance);
            instance = null;
        }
        isLoginCbHolded = false;
        // A new run knows no device until its account request answers.
        FNUserinfo.getInstance().initDeviceinfo("", "", false);
        getInstance().application = app;
        // Registered after application is set, because isLaunchActivity reads it.
        app.registerActivityLifecycleCallbacks(instance);
    }

    public Context getApplicationContext() {
        return application;
    }

    /** The app's own launch activity, as the system created it. */
    public Activity getGameActivity() {
        return gameActivity;
    }

    public Handler getUiThreadHandler() {
        return uiThreadHandler;
    }

    public FNAnalysis getAnalysis() {
        return analysis;
    }

    private boolean isLaunchActivity(Activity activity) {
        // With no launch intent or no component, no activity is ever taken as the game activity.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        // Matched by class name, so each new instance of the launcher class replaces gameActivity
        // when it is created.
        return component != null && component.getClassName().equals(activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isLaunchActivity(activity)) {
            gameActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the game activity's resume and pause are broadcast. Other activities, such as the
        // quiz or the real-name form, are not.
        if (activity == gameActivity) {
            FNLifecycleBroadcast.getInstance().onLifecycleActivityResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == gameActivity) {
            FNLifecycleBroadcast.getInstance().onLifecycleActivityPause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared on destroy, so getGameActivity returns null and never a destroyed activity.
        // Callers must expect null.
        if (activity == gameActivity) {
            gameActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
