/*
 * Tests the page's bridge, MainActivity.JavaScriptInterface, along with MainActivity's lifecycle
 * forwarding. A Recorder is added to FNContext's analysis registry and writes each hook it gets as
 * a string. Comparing whole lists therefore checks both which hooks came and in what order. Each
 * test starts past the privacy consent and builds a fresh MainActivity through an
 * ActivityController, so a test can drive pause, stop, restart, new intents and destroy itself.
 * Guest logins go straight to the page because the real-name rule is off.
 */
package com.dorvanor.boomegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebViewClient;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNUserinfo;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** Role reports, the page's bridge calls, lifecycle forwarding. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** The server is up before the app starts, as it is for a player. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The server is running before any activity in this class makes its first request.
        Host.server();
    }

    /** A library's provider as the registry holds it, writing down the hooks it gets. */
    static class Recorder extends BaseAnalysisProvider {
        /**
         * One string per hook, in the order the hooks arrive.
         */
        final List<String> calls = new ArrayList<String>();

        /**
         * The provider is built on the app's FNContext instance.
         */
        Recorder() {
            super(FNContext.getInstance());
        }

        @Override
        public void onCreateRole(String openId, int serverId, String roleName) {
            calls.add("createRole " + openId + " " + serverId + " " + roleName);
        }

        @Override
        public void onPlayerLogin(String openId, String token, int serverId, int roleLevel, int gold, boolean isCreateRole) {
            calls.add("login " + openId + " " + serverId + " " + roleLevel);
        }

        @Override
        public void onPlayerLevelUp(int level) {
            calls.add("levelUp " + level);
        }

        @Override
        public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode + " " + resultCode);
        }

        @Override
        public void onLifecycleActivityNewIntent(Intent intent) {
            calls.add("newIntent " + intent.getAction());
        }

        @Override
        public void onLifecycleActivityRestart() {
            calls.add("restart");
        }

        @Override
        public void onLifecycleLaunchActivityDestroy() {
            calls.add("destroy");
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only the first grant result is written down; the tests pass one permission at a
            // time.
            calls.add("permissions " + requestCode + " " + grantResults[0]);
        }
    }

    /**
     * JUnit makes a new test object for each test, so every test starts with an empty list.
     */
    private final Recorder recorder = new Recorder();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MainActivity.JavaScriptInterface page;

    @Before
    public void start() throws Exception {
        // With the real-name rule off, a guest login goes to the page without the form.
        Host.server().realNameRequired = false;
        Host.startWithConsent();
        // The factory is added before the controller below builds the activity that the tests
        // drive.
        FNContext.getInstance().getAnalysis().addAnalysisFactory(context -> recorder);
        // The controller is kept so that tests can call newIntent, pause, stop, restart and
        // destroy on this activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        page = Host.bridge(main);
    }

    /**
     * A role report with server 7, roleId r-1 and level 3, given the action named.
     */
    private static String role(String action) throws Exception {
        return new JSONObject().put("action", action).put("server", 7).put("roleId", "r-1").put("level", 3)
                .put("roleName", "角色一").put("openId", "fn-open-1").toString();
    }

    @Test
    public void roleReportsReachTheRoleAndEveryProvider() throws Exception {
        // A create_role report sets the role that FNUserinfo holds.
        page.clientReportData(role("create_role"));
        assertEquals("r-1", FNUserinfo.getRoleinfo().getRoleId());
        page.clientReportData(role("login"));
        page.clientReportData("{\"action\":\"levelup\",\"level\":9}");
        // A levelup report changes the level to 9 and leaves the zone at 7 from the earlier
        // reports.
        assertEquals(9, FNUserinfo.getRoleinfo().Level);
        assertEquals(7, FNUserinfo.getRoleinfo().ZoneId);
        page.clientReportData("{\"action\":\"server\"}");
        // The server action reaches no provider, so the list holds only the first three reports.
        assertEquals(List.of("createRole fn-open-1 7 角色一", "login fn-open-1 7 3", "levelUp 9"), recorder.calls);
        // The server report is sent on another thread, so the loop runs until an event with
        // event_id 1 has arrived.
        Host.waitFor("server event", () -> Host.serverLast("/app/report") != null
                && Host.serverLast("/app/report").get("event").contains("\"event_id\":1"));

        // A login report without roleId shows the JSON error's message, prefixed, as a toast.
        page.clientReportData("{\"action\":\"login\",\"server\":7}");
        assertEquals("异常：No value for roleId", Host.toast());
        // Input that is not valid JSON, given to createRole or loginRole, also ends in a toast and
        // is not thrown.
        page.createRole("not json");
        assertTrue(Host.toast().startsWith("异常："));
        page.loginRole("{");
        assertTrue(Host.toast().startsWith("异常："));
    }

    @Test
    public void onlyIdIsAndroidIdOrAUuidOfTheKnownBadValue() {
        // An ordinary ANDROID_ID is returned as it is.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", page.getOnlyId());
        // This one value is replaced by the name-based UUID of its bytes, so the result stays the
        // same from call to call.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString(), page.getOnlyId());
    }

    @Test
    public void screenOnIsKeptAndHoldsTheWakeLockOnce() {
        // The activity's setup took the wake lock, and the screen-on setting starts as true.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(page.getScreenOn());
        assertTrue(lock.isHeld());
        // Setting true while the lock is held must not take it again. A reference-counted lock
        // taken twice would still be held after the single false below.
        page.setScreenOn(true);
        page.setScreenOn(false);
        assertFalse(lock.isHeld());
        // A second false, on a lock no longer held, must pass without error.
        page.setScreenOn(false);
        // A new activity reads the setting as off and takes no lock, so the setting outlives the
        // activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again._getScreenOn());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void quitAndBackPressedTwiceWithinTwoSecondsEndTheGame() throws Exception {
        // The first back press only shows the toast.
        main.onBackPressed();
        assertEquals("再按一次退出程序", Host.toast());
        // Sleeping 2.1 s runs past the two-second window, so the next press counts as a first
        // press again; the third press falls inside the window and ends the game.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page's quit also finishes the activity.
        Host.bridge(other).quit();
        assertTrue(other.isFinishing());
    }

    @Test
    public void afterLogOutTheSameDeviceLogsInAgainAsTheSameGuest() throws Exception {
        String uid = Host.guestLogin(main).getString("uid");
        // pageLogin reads the last loaded URL. Loading a blank page clears the old callback, so
        // the next guestLogin waits for a new one.
        main.webview.loadUrl("about:blank");
        page.logOut();
        // The queue still has to run the login mission after this one throws.
        FNMissions.addToQueue(() -> {
            throw new IllegalStateException("a mission that fails; the next ones still run");
        });
        // Logging in again on the same device gives back the same guest uid.
        assertEquals(uid, Host.guestLogin(main).getString("uid"));
    }

    @Test
    public void lifecycleReachesTheProvidersAndQqResultsReachLogin() {
        // RESULT_OK is -1, so the recorder writes "result 42 -1".
        main.startActivityForResult(new Intent("pick"), 42);
        shadowOf(main).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        controller.newIntent(new Intent("again"));
        controller.pause().stop().restart();
        // PERMISSION_DENIED is -1, which gives "permissions 100 -1".
        main.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        page.logIn();
        Host.idle();
        // A cancelled Tencent login result shows the cancel toast and is also forwarded to the
        // providers, with code 0.
        main.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("取消登录", Host.toast());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Destroying the activity releases the wake lock, destroys the WebView and removes it from
        // its parent, after the destroy hook is recorded.
        controller.destroy();
        assertEquals(List.of("result 42 -1", "newIntent again", "restart", "permissions 100 -1",
                "result " + Tencent.REQUEST_LOGIN + " 0", "destroy"), recorder.calls);
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(main.webview).wasDestroyCalled());
        assertNull(main.webview.getParent());
    }

    @Test
    public void onlyTheGamesPagesLoadBesideTheBridgeAndMissingAppsOpenNothing() {
        WebViewClient client = shadowOf(main.webview).getWebViewClient();
        // A page of the game's own host returns false, so it loads in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(main.webview, "https://pass.game.example/pass4/master/pass/110040/shop"));
        // Any other http URL returns true and goes out as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(main.webview, "https://elsewhere.example/page"));
        Intent outside = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());

        // From here on, starting an activity that nothing resolves throws. Returning true without
        // a crash shows that a missing WeChat app opens nothing.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(main.webview, "weixin://wap/pay?prepayid=wx01"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void permissionsAskForWhatIsMissingAndTellTheAnswer() {
        List<String> answers = new ArrayList<String>();
        // Each callback appends its answer, so the list keeps the order of the answers.
        PermissionsUtils.IPermissionsResult result = new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                answers.add("pass");
            }

            @Override
            public void forbitPermissons() {
                answers.add("forbid");
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        PermissionsUtils.getInstance().chekPermissions(main, camera, result);
        // Only the missing camera permission is requested, and its request code is read back to
        // answer it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        // Denied gives forbid, then granted gives pass.
        main.onRequestPermissionsResult(code, camera, new int[] {PackageManager.PERMISSION_DENIED});
        main.onRequestPermissionsResult(code, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once granted, a new check answers pass directly, so the list ends forbid, pass, pass.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsUtils.getInstance().chekPermissions(main, camera, result);
        assertEquals(List.of("forbid", "pass", "pass"), answers);
    }
}
