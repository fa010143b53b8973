/*
 * Handles phone-number login. The user enters a number, requests a code, then submits the number
 * and code together. The code button is blocked while its request is outstanding. On success a
 * 60-second countdown runs on the UI thread; on failure the button is re-enabled. The login button
 * is blocked until its result arrives. Success closes the screen, caches the number and hands the
 * result to FNLoginHandlerImpl, while failure shows a toast and re-enables the button. The static
 * instance and countDownTimer let hide and finish close the screen and stop the countdown.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;
import com.fensatec.util.device_id.TelUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FNTelLoginActivity extends Activity {

    static FNTelLoginActivity instance = null;

    private static String Tag = FNTelLoginActivity.class.getSimpleName();

    /**
     * Static so that finish can cancel it. The getter callback below replaces it on each
     * successful code request.
     */
    private static CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(
                ResourceUtil.getResourcesIdByName(this, "layout", "fn_tel_login")
        );

        instance = this;

        EditText telInput = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_tel_phone"));
        EditText codeInput = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_tel_verification_code"));

        ImageView backBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_tel_back"));
        // Going back closes this screen and reopens the method picker.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Tag, "back clicked");
                finish();
                FNLogin.showLoginDailog();
            }
        });

        TextView getCodeBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_tel_get_code_txt"));

        getCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d(Tag, "get code clicked");
                String tel = telInput.getText().toString();
                // Numbers rejected by TelUtil.isTel never reach the network; only a toast appears.
                if (!TelUtil.isTel(tel)) {
                    ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_tel_invalid")));
                    return;
                }

                JSONObject params = new JSONObject();
                // JSONObject.put throws only for a null key or a non-finite number, so a String
                // value here does not reach the catch.
                try {
                    params.put("tel", tel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Blocked before the request, so repeated taps cannot send several codes.
                getCodeBtn.setClickable(false);

                FNMissions.getVerifyCodeMission(params, new FNLoginHandler() {
                    @Override
                    public void onLoginResult(int ret, final String msg) {

                        // The result is posted to the UI thread handler, so the button and toast
                        // are touched only from the main thread, whatever thread the callback
                        // arrives on.
                        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (ret == 0) {
                                    // 60000 ms in steps of 1000 ms gives 60 ticks, with the given
                                    // label text handed to the timer.
                                    countDownTimer = new CountDownTimerUtil(getCodeBtn, 60000, 1000, "获取验证码");
                                    countDownTimer.start();
                                } else {
                                    ToastUtil.toast("验证码发送失败");
                                    getCodeBtn.setClickable(true);
                                    Log.d(Tag, "set getCodeBtn true");
                                }
                            }
                        });
                    }
                });


            }
        });


        TextView loginBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel_login_txt"));
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Log.d(Tag, "tel login clicked");

                // An empty code is ignored silently. "12345" shows the fn_code_invalid toast,
                // while "123456" or longer passes on.
                if (TextUtils.isEmpty(codeInput.getText().toString())) return;

                if (codeInput.getText().toString().length() < 6) {
                    ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_code_invalid")));
                    return;
                }

                // Blocked until the result arrives. Only the failure branch below re-enables it.
                loginBtn.setClickable(false);
                Map<String, String> params = new HashMap<>();
                params.put("tel", telInput.getText().toString());
                params.put("code", codeInput.getText().toString());

                FNMissions.addLoginMission(FNLogin.TelLogin, params, new FNLoginHandler() {
                    @Override
                    public void onLoginResult(int ret, String msg) {

                        Log.d(Tag, "TelLoginMission result," + ":" + ret + ",msg:" + msg);

                        if (ret == 0) {//登录成功
                            // The screen closes before the number is read, but the view objects
                            // still hold their text, so the number written to the cache is the one
                            // that was entered.
                            FNTelLoginActivity.hide();
                            // Only the number is cached here, under the key that FNLoginActivity's
                            // quick login reads. The token and expiry keys are not written in this
                            // method.
                            FNUtils.write2SharedPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL, telInput.getText().toString());
                            new FNLoginHandlerImpl().onLoginResult(ret, msg);
                        } else {
                            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_login_failed")));
                            loginBtn.setClickable(true);
                        }
                    }
                });
            }

        });
    }

    public static void hide() {
        if (instance != null)
            instance.finish();
    }

    /**
     * Cancelling the static timer stops it from updating the button after the screen has closed.
     */
    public void finish() {
        instance = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.finish();
        overridePendingTransition(0, 0);
    }

}
