/*
 * Account settings screen that lets the current user bind a WeChat account or a phone number.
 * WeChat binding gets an auth code through FNLogin.onBindWx; BindWXMission then sends that code
 * with the role's Uid to the server and, on the UI thread, marks the user bound and closes the
 * screen. Phone binding opens FNBindTelLoginActivity from the game activity. The static instance
 * lets hide() close the screen from callbacks, and finish() clears it.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.IFNHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONObject;

public class FNAccountSettingActivity extends Activity {
	private static String Tag = "FNAccountSettingActivity";
	/**
	 * Set in onCreate and cleared in finish, so it is null whenever no settings screen is open.
	 */
	static FNAccountSettingActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_account_setting"));
	}

	public void onWXBind(View v) {
		// A user who is already bound gets a toast, and no new auth request is made.
		if (FNUserinfo.getInstance().IsBindWx) {
			ToastUtil.toast("已绑定微信");
			return;
		}
		FNLogin.onBindWx(new IFNHandler() {
			@Override
			public void onSuccess(JSONObject msg) {
				try {
					// A missing auth_code key makes getString throw; the exception is only logged
					// and no toast is shown.
					BindWXMission(msg.getString("auth_code"), FNUserinfo.getRoleinfo().Uid);
				} catch (Exception e) {
					Log.d(Tag, e.getMessage());
				}
			}

			@Override
			public void onFail(int ret, String msgStr, JSONObject msg) {
				Log.d(Tag, msgStr);
				ToastUtil.toast("微信绑定失败 " + ret + "," + msgStr);
			}
		});
	}

	public void onTelBind(View v) {
		if (FNUserinfo.getInstance().IsBindTel) {
			ToastUtil.toast("已绑定手机号");
			return;
		}

		Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNBindTelLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		FNContext.getInstance().getGameActivity().startActivity(intent);
	}

	public static void BindWXMission(final String code, final String Uid) {
		FNMissions.addBindWXMission(code, Uid, new FNResponseHandler() {
			@Override
			public void onResponse(final boolean isSuccess, final String response) {
				Log.d(Tag, response);
				// The reply is handled on the UI thread through its handler, because it changes
				// user state, shows toasts and closes the activity.
				FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
					public void run() {
						try {
							JSONObject obj = new JSONObject(response);
							int ret = obj.getInt("ret");

							// The request must succeed and the server must return ret 0; otherwise
							// only the server's msg is toasted.
							if (isSuccess && ret == 0) {
								FNUserinfo.getInstance().IsBindWx = true;
								FNAccountSettingActivity.hide();
							}

							ToastUtil.toast(obj.getString("msg"));
						} catch (Exception e) {
							Log.d(Tag, e.getMessage());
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

	public void onBackBtn(View v) {
		if (instance != null)
			instance.finish();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key leaves this screen open, and onBackBtn is the way
		// to close it.
		Log.d(Tag, "onBackPressed");
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(Tag, "onResume");
	}

	@Override
	public void finish() {
		instance = null;
		// Runs on every close path, hide() included, before the activity finishes.
		FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(3);
		super.finish();
		// Passing 0, 0 turns off the exit animation.
		overridePendingTransition(0, 0);
	}
}
