package com.dorvanor.boomegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatec.libweixinpay.FNAccountSettingActivity;
import com.fensatec.libweixinpay.FNBindTelLoginActivity;
import com.fensatec.libweixinpay.FNBindTelLoginDetailActivity;
import com.fensatec.libweixinpay.FNLoginActivity;
import com.fensatec.libweixinpay.FNTelLoginActivity;
import com.fensatec.libweixinpay.FNWebActivity;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.tencent.tauth.Tencent;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen, each login method, and account settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The server is up before the app starts, as it is for a player. */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    private static final String TEL = "13812345678";
    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = Host.server();
        server.realNameRequired = false;
        server.smsCodes.remove(TEL);
        main = Host.startWithConsent();
    }

    private FNLoginActivity openLogin() {
        Host.bridge(main).logIn();
        return Host.next(FNLoginActivity.class);
    }

    private JSONObject pageLogin() {
        return Host.awaitPageLogin(main);
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) Host.view(activity, id)).setText(text);
    }

    private String smsCode() {
        Host.waitFor("sms code", () -> server.smsCodes.containsKey(TEL));
        return server.smsCodes.get(TEL);
    }

    @Test
    public void guestLoginHandsUidTokenAndAppidToThePage() throws Exception {
        FNLoginActivity login = openLogin();
        Host.clickText(login, "游客登录");
        JSONObject data = pageLogin();
        assertEquals(FNUserinfo.getInstance().FnUid, data.getString("uid"));
        assertTrue(server.users.containsKey(data.getString("uid")));
        assertEquals(FNUserinfo.getInstance().Token, data.getString("token"));
        assertEquals("110040", data.getString("appid"));
        assertEquals("1", server.last("/app/login").get("login_type"));
        assertTrue(login.isFinishing());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.welcom).getVisibility());
    }

    @Test
    public void everyLoginNeedsThePrivacyBox() throws Exception {
        FNLoginActivity login = openLogin();
        Host.clickText(login, "我已阅读并同意");
        int requests = server.requests.size();
        for (String method : new String[] {"游客登录", "微信登录", "QQ登录", "手机号登录"}) {
            Host.clickText(login, method);
            assertEquals(app.getString(R.string.fn_privacy_msg), Host.toast());
        }
        assertEquals(requests, server.requests.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void joinGroupFollowsTheServersGroupUrl() throws Exception {
        FNLoginActivity login = openLogin();
        assertEquals(View.VISIBLE, Host.view(login, "fn_add_group").getVisibility());
        Host.click(login, "fn_add_group");
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        assertEquals(server.qqGroupUrl, group.getDataString());

        String url = server.qqGroupUrl;
        server.qqGroupUrl = "";
        try {
            main = Host.restart();
            assertEquals(View.INVISIBLE, Host.view(openLogin(), "fn_add_group").getVisibility());
        } finally {
            server.qqGroupUrl = url;
        }
    }

    @Test
    public void privacyLinkPageStepsBackThenClosesEvenAfterTheLoginWentThrough() throws Exception {
        FNLoginActivity login = openLogin();
        Host.clickText(login, "游客登录");
        Host.clickText(login, "《隐私协议》");
        FNWebActivity page = Host.next(FNWebActivity.class);
        WebView web = (WebView) Host.view(page, "fn_login_privacy_webview");
        assertEquals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"), web.getUrl());
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory("https://pass.game.example/privacy/terms.html");
        pageLogin();
        assertTrue(login.isFinishing());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"), web.getUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    private String smsLogin() throws Exception {
        FNTelLoginActivity tel = Host.next(FNTelLoginActivity.class);
        type(tel, "fn_login_tel_phone", TEL);
        Host.click(tel, "fn_login_tel_get_code_txt");
        type(tel, "fn_login_tel_verification_code", smsCode());
        Host.click(tel, "tel_login_txt");
        return pageLogin().getString("uid");
    }

    @Test
    public void phoneLoginWithSmsCodeThenQuickLoginAndSwitchAccount() throws Exception {
        Host.clickText(openLogin(), "手机号登录");
        FNTelLoginActivity tel = Host.next(FNTelLoginActivity.class);
        type(tel, "fn_login_tel_phone", "1381234567");
        Host.click(tel, "fn_login_tel_get_code_txt");
        assertEquals(app.getString(R.string.fn_tel_invalid), Host.toast());
        type(tel, "fn_login_tel_phone", TEL);
        Host.click(tel, "fn_login_tel_get_code_txt");
        String code = smsCode();
        TextView getCode = (TextView) Host.view(tel, "fn_login_tel_get_code_txt");
        Host.waitFor("60 s countdown", () -> getCode.getText().toString().matches("\\d+s"));
        assertFalse(getCode.isClickable());
        type(tel, "fn_login_tel_verification_code", "12345");
        Host.click(tel, "tel_login_txt");
        assertEquals(app.getString(R.string.fn_code_invalid), Host.toast());
        type(tel, "fn_login_tel_verification_code", code);
        Host.click(tel, "tel_login_txt");
        String firstUid = pageLogin().getString("uid");
        assertEquals(TEL, server.last("/app/login").get("tel"));
        assertEquals(TEL, FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL, null));
        assertNotNull(FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, null));

        main.webview.loadUrl("about:blank");
        FNLoginActivity login = openLogin();
        Host.clickText(login, "手机号登录");
        FNBindTelLoginDetailActivity quick = Host.next(FNBindTelLoginDetailActivity.class);
        assertEquals("138****5678", ((TextView) Host.view(quick, "fn_bind_tel_login_detail_tel_number")).getText().toString());
        Host.clickText(quick, "一键登录");
        assertEquals(firstUid, pageLogin().getString("uid"));
        assertEquals(server.users.get(firstUid).refreshToken, FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, null));
        assertTrue(quick.isFinishing());
        assertTrue(login.isFinishing());

        Host.clickText(openLogin(), "手机号登录");
        Host.clickText(Host.next(FNBindTelLoginDetailActivity.class), "切换账号");
        assertNull(FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, null));
    }

    @Test
    public void expiredPhoneTokenAsksForCodeAndTokenTheServerForgotIsDropped() throws Exception {
        server.telTokenSeconds = -5;
        try {
            Host.clickText(openLogin(), "手机号登录");
            smsLogin();
        } finally {
            server.telTokenSeconds = 30 * 24 * 3600;
        }
        main.webview.loadUrl("about:blank");
        Host.clickText(openLogin(), "手机号登录");
        smsLogin();

        Host.stopServer();
        server = Host.server();
        main.webview.loadUrl("about:blank");
        Host.clickText(openLogin(), "手机号登录");
        FNBindTelLoginDetailActivity quick = Host.next(FNBindTelLoginDetailActivity.class);
        Host.clickText(quick, "一键登录");
        Host.waitFor("refused quick login", quick::isFinishing);
        assertNull(FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, null));
        assertTrue(Host.toast().startsWith("登录失败："));
        assertNull(Host.pageLogin(main));
    }

    @Test
    public void wechatLoginFailsWithoutWeChatThenLogsInWithWeChatsAnswer() throws Exception {
        FNLoginActivity login = openLogin();
        Host.clickText(login, "微信登录");
        assertEquals("登录失败", Host.toast());
        assertTrue(Host.view(login, "guest").isClickable());
        assertNull(Host.pageLogin(main));

        Host.wechatAnswers("wx-code-" + System.nanoTime());
        JSONObject data = pageLogin();
        assertEquals("2", server.last("/app/login").get("login_type"));
        assertTrue(server.last("/app/login").get("auth_code").startsWith("wx-code-"));
        assertEquals(FNUserinfo.getInstance().FnUid, data.getString("uid"));
    }

    private static Intent qqAnswer(String openid, String accessToken) throws Exception {
        JSONObject response = new JSONObject().put("ret", 0).put("openid", openid).put("access_token", accessToken)
                .put("pay_token", "qq-pt-1").put("expires_in", 7776000).put("pf", "desktop_m_qq").put("pfkey", "pfk")
                .put("login_cost", 80).put("query_authority_cost", 30).put("authority_cost", 20).put("expires_time", 1797000000000L);
        return new Intent().putExtra(Tencent.KEY_RESPONSE, response.toString());
    }

    /** Taps QQ login; the QQ auth screen answers the login screen with this result. */
    private FNLoginActivity qqAuthAnswers(FNLoginActivity login, int resultCode, Intent result) {
        Host.clickText(login, "QQ登录");
        Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.ACTION_LOGIN, auth.getAction());
        shadowOf(login).receiveResult(auth, resultCode, result);
        return login;
    }

    @Test
    public void qqLoginGoesToServerLoginType3AndAgainAfterLogOut() throws Exception {
        qqAuthAnswers(openLogin(), Activity.RESULT_OK, qqAnswer("qq-openid-7", "qq-at-1"));
        JSONObject data = pageLogin();
        assertEquals("3", server.last("/app/login").get("login_type"));
        assertEquals("qq-openid-7", server.last("/app/login").get("qq_openid"));
        assertEquals("1797000000000", server.last("/app/login").get("expires_time"));
        assertEquals(FNUserinfo.getInstance().FnUid, data.getString("uid"));

        main.webview.loadUrl("about:blank");
        Host.bridge(main).logOut();
        qqAuthAnswers(openLogin(), Activity.RESULT_OK, qqAnswer("qq-openid-7", "qq-at-2"));
        assertEquals(data.getString("uid"), pageLogin().getString("uid"));
    }

    @Test
    public void qqLoginThatTheServerRefusesIsToldAndCanBeTriedAgain() throws Exception {
        FNLoginActivity login = qqAuthAnswers(openLogin(), Activity.RESULT_OK, qqAnswer("qq-openid-8", ""));
        Host.waitFor("refusal", () -> app.getString(R.string.fn_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.view(login, "guest").isClickable());
        qqAuthAnswers(login, Activity.RESULT_OK, qqAnswer("qq-openid-8", "qq-at-3"));
        pageLogin();
        assertEquals("qq-openid-8", server.last("/app/login").get("qq_openid"));
    }

    @Test
    public void qqLoginCancelReachesTheNotifier() {
        qqAuthAnswers(openLogin(), Activity.RESULT_CANCELED, null);
        assertEquals("取消登录", Host.toast());
    }

    @Test
    public void guestComingBackOnTheSamePhoneKeepsTheAccount() throws Exception {
        // The phone's id. Android answers System's android_id from Secure; Robolectric does not.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        main = Host.restart();
        String uid = Host.guestLogin(main).getString("uid");
        main = Host.restart();
        assertEquals(uid, Host.guestLogin(main).getString("uid"));
    }

    @Test
    public void accountSettingsFromTheFloatingMenuBindWeChatThenPhone() throws Exception {
        String uid = Host.roleLogin(main);
        Host.openMenu(main);
        Host.click(main, "iv_account");
        FNAccountSettingActivity settings = Host.next(FNAccountSettingActivity.class);
        Host.clickText(settings, "绑定微信");
        Host.wechatAnswers("wx-bind-" + System.nanoTime());
        Host.waitFor("WeChat bound", () -> FNUserinfo.getInstance().IsBindWx);
        assertTrue(server.users.get(uid).bindWx);
        assertTrue(settings.isFinishing());

        Host.openMenu(main);
        Host.click(main, "iv_account");
        settings = Host.next(FNAccountSettingActivity.class);
        Host.clickText(settings, "绑定微信");
        assertEquals("已绑定微信", Host.toast());
        Host.clickText(settings, "绑定手机号");
        FNBindTelLoginActivity bind = Host.next(FNBindTelLoginActivity.class);
        type(bind, "fn_bind_tel_phone", TEL);
        Host.click(bind, "fn_bind_tel_get_code_txt");
        String code = smsCode();
        type(bind, "fn_bind_tel_verification_code", code.equals("000000") ? "000001" : "000000");
        Host.click(bind, "fn_bind_tel_submit");
        Host.waitFor("failed bind", () -> "绑定手机号失败".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, "fn_bind_tel_verification_code", code);
        Host.click(bind, "fn_bind_tel_submit");
        Host.waitFor("phone bound", () -> FNUserinfo.getInstance().IsBindTel);
        assertEquals(TEL, server.users.get(uid).tel);
        assertEquals(TEL, FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL, null));
        assertTrue(bind.isFinishing());
        Host.clickText(settings, "返回");
        assertTrue(settings.isFinishing());
    }
}
