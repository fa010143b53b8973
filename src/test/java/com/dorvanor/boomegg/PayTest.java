package com.dorvanor.boomegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fensatec.libweixinpay.Alipay;
import com.fensatec.libweixinpay.FNPayActivity;
import com.fensatec.libweixinpay.FNPayBanActivity;
import com.fensatec.user.FNUserinfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The page's order through the pay screen, the server and Alipay to the notifier. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** The server is up before the app starts, as it is for a player. */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    private GameServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = Host.server();
        server.realNameRequired = false;
        main = Host.startWithConsent();
        String uid = Host.guestLogin(main).getString("uid");
        Host.bridge(main).clientReportData(new JSONObject().put("action", "login").put("server", 3).put("roleId", "r-9")
                .put("level", 12).put("roleName", "角色九").put("openId", uid).toString());
    }

    private static String order(int amount, String title) throws Exception {
        return new JSONObject().put("Pid", "p60").put("Amount", amount).put("Params", "extra&x=1 y").put("Title", title)
                .put("Desc", "钻石 x60").put("MoldelId", "m1").put("ContentType", "diamond").toString();
    }

    private FNPayActivity payScreen(String orderJson) {
        Host.bridge(main).pay(orderJson);
        return Host.next(FNPayActivity.class);
    }

    private static void waitToast(String text) {
        Host.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void orderReachesServerAndAlipayAnswersUnpaidToTheNotifier() throws Exception {
        FNPayActivity pay = payScreen(order(600, "60 钻石"));
        assertEquals("60 钻石", ((TextView) Host.view(pay, "fn_pay_title")).getText().toString());
        int orders = server.orders.size();
        Host.clickText(pay, "支付宝支付");
        Host.waitFor("order made", () -> server.orders.size() > orders);
        Map<String, String> posted = server.last("/wxpay/ali/order");
        assertEquals("60 钻石", posted.get("title"));
        assertEquals("600", posted.get("price"));
        assertEquals("extra&x=1 y", posted.get("params"));
        assertEquals(FNUserinfo.getInstance().FnUid, posted.get("game_openid"));
        assertEquals("3", posted.get("zone_id"));
        assertEquals("r-9", posted.get("role_id"));
        assertEquals("110040", posted.get("game_appid"));
        waitToast("支付失败");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void refusedOrderOpensPayBanOtherErrorsAndSilenceOnlyFail() throws Exception {
        Host.clickText(payScreen(order(GameServer.MAX_ORDER_PRICE + 1, "大礼包")), "支付宝支付");
        Host.waitFor("pay ban", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Host.next(FNPayBanActivity.class);
        waitToast("支付失败");

        ShadowToast.reset();
        Host.clickText(payScreen(order(600, "")), "支付宝支付");
        waitToast("支付失败");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowToast.reset();
        FNPayActivity pay = payScreen(order(600, "60 钻石"));
        Host.stopServer();
        try {
            Host.clickText(pay, "支付宝支付");
            waitToast("支付失败");
        } finally {
            Host.server();
        }
    }

    @Test
    public void orderJsonWithoutAFieldToasts() throws Exception {
        Host.bridge(main).pay("{\"Pid\":\"p60\",\"Amount\":600}");
        assertEquals("异常：No value for Params", Host.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void onlyResultStatus9000IsPaidAndClosesThePayScreen() throws Exception {
        FNPayActivity pay = payScreen(order(600, "60 钻石"));
        Field field = Alipay.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(Alipay.getInstance());
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        handler.sendMessage(Message.obtain(handler, 1, result));
        assertEquals("支付失败", Host.toast());
        assertFalse(pay.isFinishing());
        result.put("resultStatus", "9000");
        handler.sendMessage(Message.obtain(handler, 1, result));
        assertEquals("支付成功", Host.toast());
        assertTrue(pay.isFinishing());
    }
}
