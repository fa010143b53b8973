/*
 * Handles the anti-addiction real-name flow. query posts the player's details plus the base
 * request parameters as JSON to the server's /box/fcm endpoint on a background thread, trying up
 * to three times, and hands the callback either the server's reply or a ret -10000 failure. The
 * static helpers open the tips, confirm, fill-in and ban screens over the game activity, and
 * startCountTimer opens the ban screen once GameConf.cutdown seconds have passed. isBanShow keeps
 * a second ban screen from opening until FcmConfirmActivity clears it.
 */
package com.fensatec.libbase;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AntiAddiction
{
    final static String TAG = AntiAddiction.class.getSimpleName();
    /**
     * Total attempts, not extra retries: 3 means at most three POSTs.
     */
    final static int retryTimes = 3;  //请求尝试的次数


    /**
     * Receives either the parsed server reply or a locally built object with ret -10000 and a msg.
     */
    public interface VerifyCallback
    {
        void verifyResult(JSONObject result);
    }

    // 防沉迷后台认证
    public void query(final JSONObject json, final VerifyCallback vcall)
    {
        Log.d(TAG, "query start");

        // Network work runs on a new thread; vcall is called back on the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The server base comes from the app's manifest meta-data FN_CGI_PREFIX, and the
                // path is appended to it.
                String actionUrl = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/box/fcm";

                // Tries up to retryTimes; after a success the loop breaks, and a non-200 status or
                // an exception only reports failure on the last try.
                for (int i=0;i<retryTimes;i++)
                {
                    HttpURLConnection conn = null;
                    try
                    {
                        URL url = new URL(actionUrl);

                        conn = (HttpURLConnection)url.openConnection();

                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-type", "application/json");
                        conn.setRequestProperty("Cache-Control", "no-cache");

                        conn.setInstanceFollowRedirects(true);


                        // The shared base parameters are merged into the caller's json object,
                        // overwriting keys of the same name; a retry puts the same values again.
                        Map<String, String> baseParaMap = FNMissions.createBaseParaMap();
                        Iterator<Map.Entry<String, String>> iterator = baseParaMap.entrySet().iterator();
                        while (iterator.hasNext())
                        {
                            Map.Entry<String, String> entry = iterator.next();
                            json.put(entry.getKey(), entry.getValue());
                        }

                        // 写入请求体
                        OutputStream os = conn.getOutputStream();
                        // The body is the JSON text in UTF-8, matching the application/json
                        // content type set above.
                        os.write(json.toString().getBytes("UTF-8"));
                        os.flush();
                        os.close();

                        //默认给一个错误信息，在请求失败时返回
                        JSONObject r = new JSONObject();

                        //http请求返回的状态
                        StringBuffer strbuf = new StringBuffer();
                        int statusCode = conn.getResponseCode();
                        if (statusCode == HttpURLConnection.HTTP_OK)
                        {
                            //获取服务器端写回的内容
                            InputStream is = conn.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            // Lines are joined without separators, which is enough for JSON text.
                            for (String s = null;(s = br.readLine()) != null; )
                            {
                                strbuf.append(s);
                            }
                            br.close();

                            String result = strbuf.toString();

                            Log.d(TAG, "result: " + result);

                            // A 200 reply whose body is not valid JSON throws here and counts as a
                            // failed attempt in the catch below.
                            JSONObject jsobj = new JSONObject(result);

                            // The callback runs on the UI thread, so it may touch views; the break
                            // below ends the attempts.
                            FNContext.getInstance().getUiThreadHandler().post(() -> vcall.verifyResult(jsobj));

                            conn.disconnect();
                            break;
                        }
                        else
                        {
                            Log.d(TAG, "http request status code:" + statusCode);

                            // The -10000 failure result is sent only after the last non-200 reply.
                            if (i + 1 >= retryTimes)
                            {
                                r.put("ret", -10000);//请求失败
                                r.put("msg", "bad netwrok status!");
                                FNContext.getInstance().getUiThreadHandler().post(() -> vcall.verifyResult(r));
                                // Earlier non-200 attempts fall through to the next loop turn
                                // without notifying the callback.
                                conn.disconnect();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d(TAG, e.getMessage());
                        if (i + 1 >= retryTimes)
                        {
                            // Built as a map because the r declared in the try block is out of
                            // scope here; the result carries the same ret and msg.
                            Map<String, Object> r = new HashMap<String, Object>();
                            r.put("ret", -10000);//请求失败
                            r.put("msg", "bad netwrok status!");
                            FNContext.getInstance().getUiThreadHandler().post(() -> vcall.verifyResult(new JSONObject(r)));
                        }
                    }
                    finally
                    {
                        // Runs on every attempt, including after the explicit disconnects above.
                        if (conn != null)
                        {
                            conn.disconnect();
                        }
                    }
                }
            }
        }).start();
    }

    //防沉迷弹窗提示
    public static void showFcmTipsDailog()
    {
        Log.d(TAG, "showFcmTipsDailog");
        // Each of these screens starts from the host game activity with
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT.
        final Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmTipsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    //防沉迷确认弹窗
    public static void showConfirmDialog(String name,String id)
    {
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // name and id travel as extras, which FcmConfirmActivity reads back in onCreate.
        intent.putExtra("name",name);
        intent.putExtra("id",id);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    //防沉迷填写
    public static void showFcmDailog(String name,String id)
    {
        Log.d(TAG, "showFcmDailog");
        final Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("name",name);
        intent.putExtra("id",id);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    //防沉迷隐藏
    public static void hideFcmDialog()
    {
        Log.d("AntiAddiction", "hideFcmDialog");
        // Delegates to the fill-in screen's own static hide.
        FcmActivity.hide();
    }

    /**
     * Guard shared with FcmConfirmActivity, whose finish sets it back to false.
     */
    public static boolean isBanShow = false ;

    //防沉迷未成年封禁
    public static void showFcmBanDialog()
    {
        Log.d("AntiAddiction", "showFcmBanDialog");
        // A second call while the flag is set returns without opening another screen.
        if (isBanShow){
            Log.d("AntiAddiction", "showFcmBanDialog isBanShow");
            return;
        }
        Log.d("AntiAddiction", "showFcmBanDialog 111");
        isBanShow = true;
        final Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmBanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    //防沉迷倒计时
    public static void startCountTimer(){
        Log.d(TAG, "startCountTimer:" + GameConf.cutdown);
        // A negative countdown disables the timer; 0 still starts it and opens the ban screen
        // almost at once.
        if (GameConf.cutdown < 0){
            return;
        }
        // cutdown is in seconds and ticks come each second, e.g. 90 gives a ban screen after about
        // 90 s; each call starts a new timer and no reference to it is kept here.
        new CountDownTimer(GameConf.cutdown*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                 // Logs the configured value, which this timer does not change;
                 // millisUntilFinished holds the time left.
                 Log.d(TAG,"onTick:" + GameConf.cutdown);
            }

            public void onFinish() {
                Log.d(TAG, "timer finished");
                showFcmBanDialog();
            }
        }.start();
    }
}
