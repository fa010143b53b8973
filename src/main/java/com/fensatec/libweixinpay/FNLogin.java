/*
 * Static entry point for the SDK's login flows and login-related screens. Login chooses a path by
 * login type. Guest login sends a login mission at once. WeChat login first gets an auth code
 * through WeiXinPlugin and then sends it. QQ login runs the Tencent login from the login activity,
 * using a shared listener that onActivityResult also feeds. onBindWx reuses the WeChat auth-code
 * step but passes the result to an IFNHandler instead of logging in. The other methods open the
 * login, phone-login and web screens on the game activity.
 */
package com.fensatec.libweixinpay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.IFNHandler;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FNLogin {

	/**
	 * Created on first use by getTencentInstance and reused for every later QQ call.
	 */
	public static Tencent mTencent = null;
	static final String TAG = "FNLogin";

	public static Tencent getTencentInstance() {
		if (mTencent == null) {
			Tencent.setIsPermissionGranted(true);
			Log.d(TAG, "QQ_APP_ID:" + FNUtils.getApplicationMetaData("FN_QQ_APP_ID") + ",package:" + FNUtils.getPackageName() + ".com.tencent.sample.fileprovider,activity:"
					+ FNContext.getInstance().getGameActivity());
			// The app id comes from the FN_QQ_APP_ID application meta-data, and the file provider
			// authority is the package name plus a fixed suffix.
			mTencent = Tencent.createInstance(FNUtils.getApplicationMetaData("FN_QQ_APP_ID"), FNContext.getInstance().getGameActivity(), FNUtils.getPackageName() + ".com.tencent.sample.fileprovider");
		}

		return mTencent;
	}

	/**
	 * Login type codes used by Login and the login missions; TelLogin is also used by the
	 * quick-login screen. Login's switch handles only 1 to 3, and any other value falls through
	 * and does nothing.
	 */
	public final static int GustLogin = 1;
	public final static int WxLogin = 2;
	public final static int QqLogin = 3;
	public final static int TelLogin = 4;
	public final static int QuickSdkLogin = 5;
	static IUiListener loginListener = new BaseUiListener() {

	};

	public static void Login(int loginType, final FNLoginHandler handler) {
		// While account requests are still running, this calls FNLoginActivity.enableBtn and
		// returns without logging in.
		if (!FNMissions.isAccountRequestFinished) {
			Log.d(TAG, "isAccountRequestFinished false");
			FNLoginActivity.enableBtn();
			return;
		}

		switch (loginType) {
			case GustLogin: {
				FNMissions.addLoginMission(loginType, new HashMap<String, String>(), new FNLoginCallback());
				break;
			}
			case WxLogin: {
				// The callback is set before getAuthCode so that the auth result reaches this
				// login.
				WeiXinPlugin.getInstance().init(FNContext.getInstance().getApplicationContext());
				WeiXinPlugin.getInstance().setGetAuthCodeCallback(new WXGetAuthCodeHandler() {
					@Override
					public void onGetAuthCodeResult(JSONObject msg) {
						Log.d(TAG, "onGetAuthCodeResult: " + msg.toString());
						// Becomes true only after a login mission has been queued, so one of the
						// two paths below always runs.
						boolean useLoginImpl = false;
						try {
							if (msg.getBoolean("isSuccess")) {
								Map<String, String> args = new HashMap<String, String>();
								args.put("auth_code", msg.getString("auth_code"));
								useLoginImpl = true;
								FNMissions.addLoginMission(WxLogin, args, new FNLoginCallback());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// When isSuccess or auth_code is false or missing, both the caller's handler
						// and the shared handler get -110 with the raw message.
						if (!useLoginImpl) {
							handler.onLoginResult(-110, msg.toString());
							new FNLoginHandlerImpl().onLoginResult(-110, msg.toString());
						}
					}
				});
				// Requests the snsapi_userinfo scope with an empty state string.
				WeiXinPlugin.getAuthCode("snsapi_userinfo", "");
				break;
			}
			case QqLogin: {
				Log.d(TAG, "login by qq");

				HashMap<String, Object> params = new HashMap<String, Object>();
				// Only sensor-landscape sets the restore flag; other orientations leave it unset.
				if (FNContext.getInstance().getGameActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
					params.put(Constants.KEY_RESTORE_LANDSCAPE, true);
				}
				params.put(Constants.KEY_SCOPE, "all");
				params.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
				Log.d("FNLogin", "login:" + params.toString());
				Log.d(TAG, "login:" + params.toString());
				Tencent tencent = getTencentInstance();
				// A session that is still valid is logged, and the login starts all the same.
				if (!tencent.isSessionValid()) {
					Log.d(TAG, "session_invalid:" + FNLoginActivity.getInstance().getLocalClassName());

				} else {
					Log.d(TAG, "session_valid openid:" + tencent.getOpenId() + ", token:" + tencent.getAccessToken() + ", qqToken:" + tencent.getQQToken());
				}
				// The QQ result is delivered to loginListener, which onActivityResult also passes
				// to the SDK.
				tencent.login(FNLoginActivity.getInstance(), loginListener, params);

				break;
			}
		}
	}

	/**
	 * 绑定微信。
	 */
	public static void onBindWx(final IFNHandler handler) {
		WeiXinPlugin.getInstance().init(FNContext.getInstance().getApplicationContext());
		WeiXinPlugin.getInstance().setGetAuthCodeCallback(new WXGetAuthCodeHandler() {
			@Override
			public void onGetAuthCodeResult(JSONObject msg) throws JSONException {
				Log.d(TAG, "onGetAuthCodeResult: " + msg.toString());
				// The default is overwritten in both branches, and a missing isSuccess key counts
				// as a failure.
				boolean isSuccess = true;
				try {
					isSuccess = msg.getBoolean("isSuccess");
				} catch (JSONException e) {
					isSuccess = false;
					e.printStackTrace();
				}
				// With a null handler the auth result is only logged.
				if (handler != null) {
					if (!isSuccess) {
						handler.onFail(-110, msg.toString(), msg);
					} else {
						handler.onSuccess(msg);
					}
				}
			}
		});

		WeiXinPlugin.getAuthCode("snsapi_userinfo", "");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult:" + requestCode + ",resultCode:" + resultCode);
		// Passes activity results to the Tencent SDK so that the same loginListener receives the
		// QQ login outcome.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}

	public static void showLogin(FNLoginHandler handler) {
		if (handler == null) {
			Log.d(TAG, "set_login_handler null");
		} else {
			Log.d(TAG, "set_login_handler not null");
		}

		// The dialog opens whether the handler is null or not.
		showLoginDailog();
	}

	public static void showLoginDailog() {
		Log.d(TAG, "showLoginDailog");
		Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		FNContext.getInstance().getGameActivity().startActivity(intent);
	}

	public static void showTelLoginDailog() {
		Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNTelLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		FNContext.getInstance().getGameActivity().startActivity(intent);
	}

	public static void openPrivadyUrl(String url) {
		// Returns without opening another web screen while FNWebActivity.instance is set.
		if (FNWebActivity.instance != null)
			return;

		Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNWebActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("url", url);
		FNContext.getInstance().getGameActivity().startActivity(intent);
	}

	public static boolean isQQLoginEnabled() {
		String appId = FNUtils.getApplicationMetaData("FN_QQ_APP_ID");
		// QQ login counts as enabled when FN_QQ_APP_ID is non-empty; a null or empty value turns
		// it off.
		return !TextUtils.isEmpty(appId);
	}
}
