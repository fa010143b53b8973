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
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatec.conf.GameConf;
import com.fensatec.libweixinpay.FNAccountSettingActivity;
import com.fensatec.libweixinpay.FNBindTelLoginActivity;
import com.fensatec.libweixinpay.FNBindTelLoginDetailActivity;
import com.fensatec.libweixinpay.FNLogin;
import com.fensatec.libweixinpay.FNLoginActivity;
import com.fensatec.libweixinpay.FNTelLoginActivity;
import com.fensatec.libweixinpay.FNWebActivity;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.Map;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JOBS 3 to 7 and 14: the login screen, each login method, and account settings. */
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

    @SuppressWarnings("unchecked")
    private static void setMetaData(String key, String value) throws Exception {
        Field cache = FNUtils.class.getDeclaredField("cachedMetaData");
        cache.setAccessible(true);
        Map<String, String> map = (Map<String, String>) cache.get(null);
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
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
    public void methodListFollowsMetaDataWithDefault() throws Exception {
        FNLoginActivity login = openLogin();
        for (String id : new String[] {"wechat", "qq", "tel", "guest"}) {
            assertEquals(id, View.VISIBLE, Host.view(login, id).getVisibility());
        }
        try {
            setMetaData("FN_LOGIN_METHOD", "GUEST|qq");
            login.buildLoginMethods();
            assertEquals(View.GONE, Host.view(login, "qq").getVisibility());
            assertEquals(View.GONE, Host.view(login, "wechat").getVisibility());
            assertEquals(View.VISIBLE, Host.view(login, "guest").getVisibility());
            setMetaData("FN_LOGIN_METHOD", null);
            login.buildLoginMethods();
            assertEquals(View.GONE, Host.view(login, "qq").getVisibility());
            assertEquals(View.VISIBLE, Host.view(login, "tel").getVisibility());
            assertEquals(View.VISIBLE, Host.view(login, "wechat").getVisibility());
        } finally {
            setMetaData("FN_LOGIN_METHOD", "WX|QQ|TEL|GUEST");
        }
    }

    @Test
    public void joinGroupShowsWithGroupUrlAndPrivacyLinkOpensPageWithBack() throws Exception {
        FNLoginActivity login = openLogin();
        assertEquals(View.VISIBLE, Host.view(login, "fn_add_group").getVisibility());
        Host.click(login, "fn_add_group");
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        assertEquals(server.qqGroupUrl, group.getDataString());

        Host.clickText(login, "《隐私协议》");
        FNWebActivity page = Host.next(FNWebActivity.class);
        WebView web = (WebView) Host.view(page, "fn_login_privacy_webview");
        assertEquals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"), web.getUrl());
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory("https://pass.game.example/privacy/terms.html");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"), web.getUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        GameConf.qqGroupUrl = "";
        login.finish();
        assertEquals(View.INVISIBLE, Host.view(openLogin(), "fn_add_group").getVisibility());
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
    public void expiredPhoneTokenAsksForCodeAndRefusedTokenIsDropped() throws Exception {
        FNUtils.write2SharedPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL, TEL);
        FNUtils.write2SharedPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, "rt-unknown");
        FNUtils.write2SharedPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED, "" + (System.currentTimeMillis() / 1000 - 5));
        Host.clickText(openLogin(), "手机号登录");
        Host.next(FNTelLoginActivity.class).finish();

        FNUtils.write2SharedPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED, "" + (System.currentTimeMillis() / 1000 + 600));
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

    private static Intent qqAnswer(String openid) throws Exception {
        JSONObject response = new JSONObject().put("ret", 0).put("openid", openid).put("access_token", "qq-at-1")
                .put("pay_token", "qq-pt-1").put("expires_in", 7776000).put("pf", "desktop_m_qq").put("pfkey", "pfk")
                .put("login_cost", 80).put("query_authority_cost", 30).put("authority_cost", 20).put("expires_time", 1797000000);
        return new Intent().putExtra(Tencent.KEY_RESPONSE, response.toString());
    }

    /** Taps QQ login; the QQ auth screen answers the login screen with this result. */
    private void qqAuthAnswers(int resultCode, Intent result) {
        FNLogin.mTencent = null;
        FNLoginActivity login = openLogin();
        Host.clickText(login, "QQ登录");
        Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.ACTION_LOGIN, auth.getAction());
        shadowOf(login).receiveResult(auth, resultCode, result);
    }

    @Test
    public void qqLoginGoesThroughTheAuthResultToServerLoginType3() throws Exception {
        qqAuthAnswers(Activity.RESULT_OK, qqAnswer("qq-openid-7"));
        JSONObject data = pageLogin();
        assertEquals("3", server.last("/app/login").get("login_type"));
        assertEquals("qq-openid-7", server.last("/app/login").get("qq_openid"));
        assertEquals(FNUserinfo.getInstance().FnUid, data.getString("uid"));
    }

    @Test
    public void qqLoginCancelReachesTheNotifier() {
        qqAuthAnswers(Activity.RESULT_CANCELED, null);
        assertEquals("取消登录", Host.toast());
    }

    @Test
    public void accountSettingsBindWeChatThenPhone() throws Exception {
        String uid = Host.guestLogin(main).getString("uid");
        FNUserinfo.getRoleinfo().Uid = uid;

        main.startActivity(new Intent(main, FNAccountSettingActivity.class));
        FNAccountSettingActivity settings = Host.next(FNAccountSettingActivity.class);
        Host.clickText(settings, "绑定微信");
        Host.wechatAnswers("wx-bind-" + System.nanoTime());
        Host.waitFor("WeChat bound", () -> FNUserinfo.getInstance().IsBindWx);
        assertTrue(server.users.get(uid).bindWx);
        assertTrue(settings.isFinishing());
        Host.clickText(settings, "绑定微信");
        assertEquals("已绑定微信", Host.toast());

        main.startActivity(new Intent(main, FNAccountSettingActivity.class));
        settings = Host.next(FNAccountSettingActivity.class);
        Host.clickText(settings, "绑定手机号");
        FNBindTelLoginActivity bind = Host.next(FNBindTelLoginActivity.class);
        type(bind, "fn_bind_tel_phone", TEL);
        Host.click(bind, "fn_bind_tel_get_code_txt");
        type(bind, "fn_bind_tel_verification_code", smsCode());
        Host.click(bind, "fn_bind_tel_submit");
        Host.waitFor("phone bound", () -> FNUserinfo.getInstance().IsBindTel);
        assertEquals(TEL, server.users.get(uid).tel);
        assertEquals(TEL, FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL, null));
        assertTrue(bind.isFinishing());
        Host.clickText(settings, "返回");
        assertTrue(settings.isFinishing());
    }
}
