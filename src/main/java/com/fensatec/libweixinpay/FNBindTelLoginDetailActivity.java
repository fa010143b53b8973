/*
 * Quick-login screen for a phone number cached by an earlier bind. It shows the cached number with
 * its middle four digits masked. It can log in again with the cached number and refresh token, or
 * drop the token to switch accounts. When the login succeeds, it closes the phone-login, login and
 * quick-login screens and passes the result to FNLoginHandlerImpl. When the login fails, it
 * deletes the token, closes this screen and toasts the error.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FNBindTelLoginDetailActivity extends Activity{

    private static String Tag = "FNBindTelLoginDetailActivity";
    /**
     * Set in onCreate and cleared in finish, so the static hide() only acts while this screen is
     * open.
     */
    private static FNBindTelLoginDetailActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_bind_tel_login_detail"));
        hideInterTelNumber();
    }

    /**
     * 隐藏中间四位电话号码
     */
    private void hideInterTelNumber() {
        TextView telNumberTxt = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_login_detail_tel_number"));
        String cacheTelNumber = FNUtils.getPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL, null);
        if (telNumberTxt != null && cacheTelNumber != null) {
            // Any run of 11 digits is masked, so 12345678901 becomes 123****8901. A string without
            // such a run is shown unchanged.
            telNumberTxt.setText(cacheTelNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
    }

    public void onSwitchAccount(View v) {
        // Only the refresh token is removed; the cached number stays in preferences.
        FNUtils.deleteSharedPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN);
        hide();
    }

    public static void hide() {
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 一键登录
     */
    public void onQuickLogin(View v) {
        Context applicationContext = FNContext.getInstance().getApplicationContext();
        String cacheTel = FNUtils.getPreferences(applicationContext, FNUtils.LOCAL_CACHE_LOGIN_TEL, null);
        String cacheToken = FNUtils.getPreferences(applicationContext, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, null);
        Map<String, String> loginMap = new HashMap<>();
        // Either value is null when nothing is cached, and HashMap stores it as null.
        loginMap.put("tel", cacheTel);
        loginMap.put("refresh_token", cacheToken);
        FNMissions.addLoginMission(FNLogin.TelLogin, loginMap, new FNLoginHandler() {
            @Override
            public void onLoginResult(final int ret, final String msg) {
                Log.d(Tag, "TelQuickLogin,:" + ret + ",msg:" + msg);
                if (ret == 0) {
                    // Closes every login screen that may be open before passing on the result.
                    FNTelLoginActivity.hide();
                    FNLoginActivity.hide();
                    FNBindTelLoginDetailActivity.hide();
                    new FNLoginHandlerImpl().onLoginResult(ret, msg);
                } else {
                    // A failed login deletes the refresh token, so the next attempt cannot reuse
                    // it.
                    FNUtils.deleteSharedPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN);
                    FNBindTelLoginDetailActivity.hide();
                    ToastUtil.toast("登录失败：" + msg);
                }
            }
        });
    }
}
