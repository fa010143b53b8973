package com.dorvanor.boomegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dorvanor.boomegg.wxapi.WXEntryActivity;
import com.fensatec.libprivacy.FNPrivacyWebActivity;
import com.fensatec.missions.FNMissions;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part under Robolectric: the game server stand-in on the manifest's port, the
 * manifest's content providers, and the activities that the app starts.
 */
public class Host {

    /**
     * One server for the whole JVM, shared by every test class and test.
     */
    private static GameServer server;

    public static synchronized GameServer server() throws Exception {
        if (server == null) {
            // The port must match the one the app is configured with.
            server = GameServer.start(18080);
        }
        return server;
    }

    /** The last request the server got on a path, or null. */
    public static java.util.Map<String, String> serverLast(String path) {
        return server.last(path);
    }

    @SuppressWarnings("unchecked")
    public static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // Each manifest provider is created under its authority before MainActivity starts.
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** Starts the app as the launcher does: stand-in server, providers, then MainActivity. */
    public static MainActivity launch() throws Exception {
        server();
        createProviders();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The activity that the app started last, created as the system would create it. */
    public static <T extends Activity> T next(Class<T> type) {
        // Runs posted work first, so a start queued on the main looper is seen.
        idle();
        // Taking the intent consumes it; the next call sees the start after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so its extras reach the activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A later start: the player agreed on the first start, then the app started anew. */
    public static MainActivity startWithConsent() throws Exception {
        launch();
        // The first start shows the privacy page; agreeing ends the first run.
        click(next(FNPrivacyWebActivity.class), "fn_privacy_btn_yes_text");
        waitFor("first start's account request", () -> FNMissions.isAccountRequestFinished);
        return restart();
    }

    /** The app started anew, as after the player closed it; the account request answered. */
    public static MainActivity restart() throws Exception {
        // Runs the application's onCreate again, as a new process would.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity main = launch();
        waitFor("account request", () -> FNMissions.isAccountRequestFinished);
        return main;
    }

    /** Stops the stand-in server; the next server() starts it again. */
    public static synchronized void stopServer() {
        server.stop();
        // Cleared, so the next server() starts a fresh one.
        server = null;
    }

    /** Waits for what the page gets through loginCallbackData. */
    public static JSONObject awaitPageLogin(MainActivity main) {
        waitFor("loginCallbackData", () -> {
            try {
                // A callback whose argument does not parse yet counts as not arrived.
                return pageLogin(main) != null;
            } catch (Exception e) {
                return false;
            }
        });
        try {
            return pageLogin(main);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page asks for login and the player logs in as a guest. */
    public static JSONObject guestLogin(MainActivity main) {
        bridge(main).logIn();
        clickText(next(com.fensatec.libweixinpay.FNLoginActivity.class), "游客登录");
        return awaitPageLogin(main);
    }

    /** A guest login, then the page reports the role's login; the floating button shows. */
    public static String roleLogin(MainActivity main) throws Exception {
        String uid = guestLogin(main).getString("uid");
        bridge(main).clientReportData(new JSONObject().put("action", "login").put("server", 1).put("roleId", "r-5")
                .put("level", 2).put("roleName", "角色五").put("openId", uid).toString());
        waitFor("floating button", () -> view(main, "fn_float_small") != null);
        return uid;
    }

    /** Taps the floating button, which opens the menu. */
    public static void openMenu(MainActivity main) {
        click(main, "fn_float_small");
        assertNull(view(main, "fn_float_small"));
    }

    /** The page's bridge object, X5App. */
    public static MainActivity.JavaScriptInterface bridge(MainActivity main) {
        return (MainActivity.JavaScriptInterface) shadowOf(main.webview).getJavascriptInterface("X5App");
    }

    /** What the page got through loginCallbackData, or null. */
    public static JSONObject pageLogin(MainActivity main) throws Exception {
        String url = shadowOf(main.webview).getLastLoadedUrl();
        String call = "javascript:loginCallbackData(";
        // "javascript:loginCallbackData({...})" becomes "{...}": the prefix and the final ")" are
        // cut.
        return url != null && url.startsWith(call) ? new JSONObject(url.substring(call.length(), url.length() - 1)) : null;
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    public static void click(Activity activity, String id) {
        tap(view(activity, id));
    }

    /** A finger's tap: only a view that is clickable and enabled answers it. */
    private static void tap(View view) {
        // A view that is not clickable or not enabled is passed over without failing.
        if (view.isClickable() && view.isEnabled()) {
            view.performClick();
        }
        idle();
    }

    /** Clicks the view that shows this text, as the user reads it. */
    public static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may show the text; the text is the failure message.
        assertEquals(text, 1, found.size());
        View view = found.get(0);
        // The text is often on a child TextView, so the climb goes up to the nearest clickable
        // ancestor.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    public static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** WeChat's part: the intent it sends the app's WXEntryActivity with an auth code. */
    public static void wechatAnswers(String authCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = authCode;
        resp.errCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The checksum is computed by the SDK's own routine from the same content, version and
        // package, so all three must match the extras.
        String content = "weixin://sendresp?appid=wx0a1b2c3d4e5f6a7b";
        Intent intent = new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 15 s is the limit, and the 20 ms sleeps give other threads time to reply.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds right at the deadline still
            // passes.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
