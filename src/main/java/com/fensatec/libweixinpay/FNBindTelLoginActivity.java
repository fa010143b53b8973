/*
 * Phone-binding screen: the user enters a number, requests a verification code, then sends the
 * number and the code to /app/bind_tel. Requesting a code turns the code button off. If the server
 * reports success, a 60-second CountDownTimerUtil runs on the button and turns it back on at the
 * end. A successful bind closes the screen, caches the number in shared preferences, marks the
 * user bound and reports ret 0 to FNLoginHandlerImpl. The static instance and timer let hide() and
 * finish() close the screen and cancel the countdown from any callback.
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
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;
import com.fensatec.util.device_id.TelUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FNBindTelLoginActivity extends Activity {
	private static String Tag = "FNBindTelLoginActivity";
	/**
	 * Static so that finish() can cancel it. Each successful code request replaces it.
	 */
	private static CountDownTimer countDownTimer;
	private EditText telInput;
	private EditText codeInput;
	private ImageView bindBtn;
	private TextView getCodeBtn;

	static FNBindTelLoginActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(Tag, "onCreate");
		instance = this;
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_bind_tel_login"));
		telInput = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_phone"));
		bindBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_submit"));
		getCodeBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_get_code_txt"));
		codeInput = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_verification_code"));
	}

	public void OnBackBtnClick(View view) {
		Log.d(Tag, "back clicked");
		// Closes this screen and opens the login dialog again, so back leads to the login dialog.
		instance.finish();
		FNLogin.showLoginDailog();
	}

	public void OnGetCodeBtnClick(View view) {
		Log.d(Tag, "get code clicked");
		String phone = telInput.getText().toString();
		// Invalid numbers are rejected before any request is made, so the code button stays
		// clickable.
		if (!TelUtil.isTel(phone)) {
			ToastUtil.toast("手机号格式不正确");
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("tel", phone);
		} catch (JSONException e) {
			// A failed put is only printed, and the request still goes out with whatever obj
			// holds.
			e.printStackTrace();
		}
		// Turned off before the request so that repeated taps send only one code. The failure
		// branch or the timer's onFinish turns it back on.
		getCodeBtn.setClickable(false);
		FNMissions.getVerifyCodeMission(obj, new FNLoginHandler() {
			@Override
			public void onLoginResult(final int ret, final String msg) {
				FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
					public void run() {
						if (ret == 0) {
							// 60000 ms in total with 1000 ms steps: the label starts at 60s,
							// counts down once a second, then shows the finish tip and becomes
							// clickable again.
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

	public void OnBindBtnClick(View view) {
		Log.d(Tag, "tel login clicked");
		// An empty code is ignored without a message. Any length other than 6, such as a 5-digit
		// code, gets a toast.
		if (TextUtils.isEmpty(codeInput.getText().toString())) {
			return;
		} else if (codeInput.getText().toString().length() != 6) {
			ToastUtil.toast("验证码不正确");
			return;
		}
		// Turned off while the bind is out; a failed bind turns it back on for another try.
		bindBtn.setClickable(false);

		FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/app/bind_tel", 5) {
			@Override
			public void onPrepareParam(Map<String, String> params) {
				// The code goes with the number that it was sent to, so the server can check it.
				params.put("tel", telInput.getText().toString());
				params.put("code", codeInput.getText().toString());
				Log.d(Tag, params.toString());
			}

			@Override
			protected void onResult(boolean isSuccess, final String msg) {
				super.onResult(isSuccess, msg);
				FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
					public void run() {
						try {
							Log.d(Tag, msg);
							JSONObject obj = new JSONObject(msg);
							int ret = obj.getInt("ret");
							if (ret == 0) {
								FNBindTelLoginActivity.hide();
								// Stored under LOCAL_CACHE_LOGIN_TEL, the key that
								// FNBindTelLoginDetailActivity reads to show the masked number.
								FNUtils.write2SharedPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL, telInput.getText().toString());
								FNUserinfo.getInstance().IsBindTel = true;
								ToastUtil.toast("成功绑定手机号");
								// Passes ret 0 with an empty message to the shared login handler.
								new FNLoginHandlerImpl().onLoginResult(ret, "");
							} else {
								ToastUtil.toast("绑定手机号失败");
								bindBtn.setClickable(true);
							}
						} catch (JSONException e) {
							// A reply that cannot be parsed also turns the bind button back on for
							// another try.
							e.printStackTrace();
							bindBtn.setClickable(true);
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

	@Override
	public void finish() {
		instance = null;
		// Cancelling stops further ticks from writing to this screen's button after it closes.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.finish();
		overridePendingTransition(0, 0);
	}
}
