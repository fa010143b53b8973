/*
 * Places an Alipay payment in two stages. order() builds a form from the current order, role and
 * user info plus the base parameters and posts it to the FN_CGI_PREFIX server path on a background
 * thread with up to three tries. onResult reads the server's JSON and, on ret 0, starts the Alipay
 * PayTask on another thread with the returned order string in the sandbox or online environment.
 * PayTask's result comes back through mHandler, which closes the pay screen on status "9000" and
 * reports the outcome to FNOrderMgr.PayResult; FNOrderMgr.OrderStatus separately learns whether
 * the order stage worked.
 */
package com.fensatec.libweixinpay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Alipay {

    private static final String TAG = Alipay.class.getSimpleName();

    /**
     * Message codes read by mHandler: one for pay results, one for auth results.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private static Alipay instance;

    private int maxRetryTimes = 3;
    /**
     * Per-attempt timeout in seconds, indexed by attempt number; an attempt past the end of the
     * array falls back to 5 seconds.
     */
    private int[] ConnectionTimeoutConfigs = {2, 5, 9};

    /**
     * Creates the shared instance on first use, checking again inside the class lock so two
     * threads that both saw null construct only one.
     */
    public static Alipay getInstance() {
        if (instance == null) {
            synchronized (Alipay.class) {
                if (instance == null) {
                    instance = new Alipay();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the request, its retries and onResult all run on a new thread.
     */
    public void order() {

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        // Reads the shared order, role and user state at the moment the thread
                        // runs, not when order() was called.
                        FNOrderInfo orderInfo = FNOrderResult.getInstance().info;
                        FNRoleinfo roleinfo = FNUserinfo.getRoleinfo();

                        Map<String, String> post_paras = new HashMap<String, String>();
                        post_paras.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
                        post_paras.put("game_openid", FNUserinfo.getInstance().FnUid);
                        post_paras.put("zone_id", "" + roleinfo.ZoneId);
                        post_paras.put("role_id", "" + roleinfo.RoleId);
                        post_paras.put("model_id", orderInfo.MoldelId);
                        post_paras.put("price", "" + orderInfo.Amount);
                        post_paras.put("params", orderInfo.Params);
                        post_paras.put("title", orderInfo.Title);
                        post_paras.put("desc", orderInfo.Desc);
                        post_paras.put("pid", orderInfo.Pid);
                        post_paras.put("trade_type", "APP");
                        // Base parameters are added last and overwrite any earlier key with the
                        // same name.
                        for (Map.Entry<String, String> item : FNMissions.createBaseParaMap().entrySet()) {
                            post_paras.put(item.getKey(), item.getValue());
                        }

                        String httpUrl = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/ali/order";
                        Log.d(TAG, "[FN][HTTP]post -> " + httpUrl);
                        String response = null;
                        boolean status = false;
                        // Each failure, whether a non-200 reply or an exception, moves on to the
                        // next attempt with a longer timeout: 2, then 5, then 9 seconds for both
                        // connect and read. The loop stops at the first 200; after three failures
                        // status stays false and response stays null.
                        for (int i = 0; i < maxRetryTimes; i++) {
                            HttpURLConnection con = null;
                            try {
                                URL url = new URL(httpUrl);
                                con = (HttpURLConnection) url.openConnection();
                                con.setRequestMethod("POST");
                                con.setConnectTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
                                con.setReadTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
                                con.setDoInput(true);
                                con.setDoOutput(true);
                                con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                                con.setRequestProperty("Cache-Control", "no-cache");
                                con.setInstanceFollowRedirects(true);
                                OutputStream keyOutStream = con.getOutputStream();
                                keyOutStream.write(encodePostParam(post_paras));
                                keyOutStream.flush();
                                keyOutStream.close();

                                // Only 200 counts as success; any other code, including other 2xx
                                // codes, is logged and retried.
                                int statusCode = con.getResponseCode();
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    StringBuffer strBuffer = new StringBuffer();
                                    InputStream iStrm = con.getInputStream();
                                    BufferedReader in = new BufferedReader(new InputStreamReader(iStrm));
                                    String thisLine;
                                    // Lines are joined without their line breaks before the body
                                    // is parsed as JSON.
                                    while ((thisLine = in.readLine()) != null) {
                                        strBuffer.append(thisLine);
                                    }
                                    in.close();
                                    response = strBuffer.toString();
                                    Log.d(TAG, "received: " + response);
                                    status = true;
                                    break;
                                } else {
                                    Log.d(TAG, "http request status code: " + statusCode);
                                }
                            } catch (Exception e) {
                                Log.d(TAG, e.getMessage(), e);
                            } finally {
                                // Every attempt lets go of its connection: after a 200, another
                                // reply, or an exception.
                                if (con != null) {
                                    con.disconnect();
                                }
                            }
                        }
                        onResult(status, response);
                    }
                }
        ).start();
    }

    /**
     * Created with no explicit Looper, so it is bound to the looper of the thread that constructs
     * this Alipay, and messages sent from the pay thread are handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, msg.what + "," + msg.toString());
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    boolean pay_rec = TextUtils.equals(resultStatus, "9000");
                    // Only a success closes the pay screen; every status, success or not, goes to
                    // FNOrderMgr.PayResult together with the memo.
                    if (pay_rec) {
                        FNPayActivity.close();
                    }

                    FNOrderMgr.PayResult(pay_rec, payResult.getMemo());
                    break;
                }
                // Auth results are only logged as success or failure.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliAuthResult authResult = new AliAuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.d(TAG, "授权成功：" + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        Log.d(TAG, "授权失败：" + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void setEnv(EnvUtils.EnvEnum env){
        EnvUtils.setEnv(env);
    }

    /**
     * A failed request reports OrderStatus(false) at once. With a reply, ret 0 launches the
     * payment and reports true; ret -100 also opens the pay-ban screen before reporting false; any
     * other non-zero ret reports false, as does a JSON error such as a missing ret, data,
     * order_info or sandbox or a body that is not JSON.
     */
    private void onResult(boolean status, String info) {
        if (!status) {
            FNOrderMgr.OrderStatus(false);
            return;
        }

        try {
            boolean result = true;

            JSONObject jsonObject = new JSONObject(info);
            int ret = jsonObject.getInt("ret");

            if (ret == 0) {
                jsonObject = jsonObject.getJSONObject("data");
                final String orderInfo = jsonObject.getString("order_info");
                // A sandbox value of 0 selects the online environment; any other value selects the
                // sandbox.
                final int sandbox = jsonObject.getInt("sandbox");

                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (sandbox == 0) {
                            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
                        } else {
                            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                        }

                        PayTask alipay = new PayTask(FNContext.getInstance().getGameActivity());
                        Log.d(TAG, "支付参数:" + orderInfo);
                        // payV2 blocks until the Alipay flow ends, which is why it runs on its own
                        // thread; true asks it to show its loading indicator.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Hands the result map over to mHandler's thread.
                        mHandler.sendMessage(msg);
                    }
                };

                new Thread(payRunnable).start();
            } else {
                if (ret == -100) {
                    FNPayBanActivity.ShowPayBanActivity();
                }
                result = false;
            }
            // OrderStatus(true) is sent right after the pay thread starts, before the payment
            // result arrives.
            FNOrderMgr.OrderStatus(result);

        } catch (JSONException e) {
            e.printStackTrace();
            FNOrderMgr.OrderStatus(false);
        }
    }

    /**
     * URL-encodes each key and value as UTF-8 and joins the pairs with &, skipping any pair whose
     * key or value is null. Example: {price=6, title=a b} gives price=6&title=a+b, with map order
     * deciding which pair comes first. An encoding failure is rethrown as a RuntimeException.
     */
    private byte[] encodePostParam(Map<String, String> fields) {
        try {
            StringBuilder sb = new StringBuilder();
            java.util.Iterator<String> i = fields.keySet().iterator();
            while (i.hasNext()) {
                if (sb.length() > 0)
                    sb.append("&");
                String key = i.next();
                if (key == null)
                    continue;
                String value = fields.get(key);
                if (value == null)
                    continue;
                sb.append(java.net.URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(java.net.URLEncoder.encode(value, "UTF-8"));
            }
            String ecodestring = sb.toString();
            Log.d(TAG, "alipay order params: " + ecodestring);

            return ecodestring.getBytes("UTF-8");
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
    }

}
