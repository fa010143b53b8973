/*
 * Tests the real-name check that holds a guest login while the server's realNameRequired rule is
 * on. The helper loginAndFill drives the shared path: page login, guest button, tips screen, form,
 * confirm screen. Each test then confirms and checks one outcome: an adult login released to the
 * page, a minor's countdown ending in the ban screen, an under-eight ban, or an error that keeps
 * the screen. The tests share the server from Host and the static GameConf and FNContext flags
 * that the app sets.
 */
package com.dorvanor.boomegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.conf.GameConf;
import com.fensatec.libbase.FcmActivity;
import com.fensatec.libbase.FcmBanActivity;
import com.fensatec.libbase.FcmConfirmActivity;
import com.fensatec.libbase.FcmTipsActivity;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.Minor;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The real-name check after login, the confirm screen, countdown and ban. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    /** The server is up before the app starts, as it is for a player. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Starting the server here means the app's first requests in this class already get an
        // answer.
        Host.server();
    }

    private GameServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Host.server() returns the running instance unless stopServer cleared it, so the rule set
        // below applies to the same server the app talks to.
        server = Host.server();
        // The server's default rule, which other test classes switch off.
        server.realNameRequired = true;
        // Each test starts past the privacy page, with the account request already answered.
        main = Host.startWithConsent();
    }

    /**
     * The birth date is the given number of years plus one day back. So 12 gives someone who
     * turned 12 yesterday, clear of the birthday edge whatever today is.
     */
    private static String idBornYearsAgo(int years) {
        return "110101" + LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "2345";
    }

    /** A guest login that the server holds for a real name, up to the filled form. */
    private FcmConfirmActivity loginAndFill(String name, String id) {
        // The bridge's logIn opens FNLoginActivity, and the guest button is tapped there.
        Host.bridge(main).logIn();
        Host.clickText(Host.next(com.fensatec.libweixinpay.FNLoginActivity.class), "游客登录");
        // The server's reply arrives on another thread, so the loop runs until the tips screen has
        // been started.
        Host.waitFor("anti-addiction tip", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // While the real name is pending, the login callback is held back from the page.
        assertTrue(FNContext.isLoginCbHolded);
        Host.clickText(Host.next(FcmTipsActivity.class), "去实名");
        FcmActivity form = Host.next(FcmActivity.class);
        ((EditText) Host.view(form, "fcm_name")).setText(name);
        ((EditText) Host.view(form, "fcm_id")).setText(id);
        Host.clickText(form, "提交");
        // Submitting the form only opens the confirm screen; the server gets the name when the
        // confirm button is clicked.
        return Host.next(FcmConfirmActivity.class);
    }

    @Test
    public void adultIdReleasesTheHeldLoginToThePage() throws Exception {
        FcmConfirmActivity confirm = loginAndFill("张三", "110101199001011234");
        assertEquals("110101199001011234", ((TextView) Host.view(confirm, "fcm_con_id")).getText().toString());
        // Before confirming, the page has had no loginCallbackData.
        assertNull(Host.pageLogin(main));
        Host.clickText(confirm, "确认提交");
        JSONObject data = Host.awaitPageLogin(main);
        assertEquals(FNUserinfo.getInstance().FnUid, data.getString("uid"));
        assertEquals("张三", server.last("/box/fcm").get("name"));
        assertTrue(confirm.isFinishing());
        assertFalse(FNContext.isLoginCbHolded);
        assertEquals(Minor.ADULT, GameConf.minorLevel);
        assertTrue(GameConf.isRealNamed);
        // The report goes out asynchronously, so this waits until a report carrying result_suc
        // reaches the server.
        Host.waitFor("confirm report", () -> server.last("/app/report").get("event").contains("result_suc"));
        // Three hours of looper time pass, and no countdown screen is started for an adult.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertNull("no countdown for an adult", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void minorCountdownEndsInTheBanScreen() throws Exception {
        Host.clickText(loginAndFill("李四", idBornYearsAgo(12)), "确认提交");
        Host.awaitPageLogin(main);
        // With an ID from 12 years back, the level is OVER8, and the countdown takes the server's
        // play seconds.
        assertEquals(Minor.OVER8, GameConf.minorLevel);
        assertEquals(GameServer.MINOR_PLAY_SECONDS, GameConf.cutdown);
        // Nothing is shown right after the login; the ban screen waits for the countdown.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Running one second past the play time makes the countdown end in the ban screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GameServer.MINOR_PLAY_SECONDS + 1));
        Host.clickText(Host.next(FcmBanActivity.class), "退出游戏");
        assertTrue(main.isFinishing());
    }

    @Test
    public void underEightMayNotLoginAndSeesTheBanScreen() {
        Host.clickText(loginAndFill("王五", idBornYearsAgo(5)), "确认提交");
        Host.waitFor("ban screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // An ID from 5 years back gets no login at all.
        assertFalse(GameConf.canLogin);
        FcmBanActivity ban = Host.next(FcmBanActivity.class);
        // The back key does not close the ban screen; only the exit button ends the game.
        ban.onBackPressed();
        assertFalse(ban.isFinishing());
        Host.clickText(ban, "退出游戏");
        assertTrue(main.isFinishing());
    }

    @Test
    public void errorReplyOrNoServerKeepsTheScreenAndFillAgainKeepsTheValues() throws Exception {
        // The server rejects this 14-digit ID with an error toast.
        FcmConfirmActivity confirm = loginAndFill("赵六", "11010119900101");
        Host.clickText(confirm, "确认提交");
        Host.waitFor("error toast", () -> "身份证号不正确".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        // After the error the login is still held, so another try is possible.
        assertTrue(FNContext.isLoginCbHolded);
        // With the server down, the same button shows the offline toast. The finally block
        // restarts the server so later tests keep one even if the wait fails.
        Host.stopServer();
        try {
            Host.clickText(confirm, "确认提交");
            Host.waitFor("offline toast", () -> "bad netwrok status!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            Host.server();
        }
        assertFalse(confirm.isFinishing());

        // Filling in again reopens the form with the earlier values in it.
        Host.clickText(confirm, "重新填写");
        FcmActivity form = Host.next(FcmActivity.class);
        assertEquals("赵六", ((EditText) Host.view(form, "fcm_name")).getText().toString());
        assertEquals("11010119900101", ((EditText) Host.view(form, "fcm_id")).getText().toString());
        ((EditText) Host.view(form, "fcm_name")).setText("");
        Host.clickText(form, "提交");
        assertEquals(main.getString(R.string.fcm_empty), Host.toast());
        assertFalse(form.isFinishing());
    }
}
