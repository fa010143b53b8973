/*
 * Shows the login method picker. Which of the WeChat, QQ, phone and guest buttons appear comes
 * from the FN_LOGIN_METHOD metadata, and each click first requires the privacy checkbox to be
 * ticked. A click on a login method blocks the buttons through the static view fields before
 * handing off to FNLogin. enableBtn, run on resume, on back and from other screens, makes them
 * clickable again. The static instance lets hide, enableBtn and the static checkPrivacy reach the
 * open screen, and finish clears it. The phone path can jump straight to a saved-login detail
 * screen when a cached phone token has not yet expired.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensatec.FNContext;
import com.fensatec.FNQqGroup;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class FNLoginActivity extends Activity {

    private static String Tag = FNLoginActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in finish. Null means no login screen is open, and the static
     * helpers then do nothing to it.
     */
    static FNLoginActivity instance = null;

    /**
     * Static, so the static enableBtn and disableBtn can reach the views without an instance. They
     * point at the views of the most recently created screen, until it is destroyed.
     */
    private static ConstraintLayout telBtn;
    private static ConstraintLayout guestBtn;
    private static ConstraintLayout wxBtn;
    private static ConstraintLayout qqBtn;

    /**
     * The privacy consent box. Every login path goes through checkPrivacy(View), which refuses to
     * continue while this box is unticked.
     */
    private CheckBox checkbox;


    private ImageView addGroupBtn;

    /**
     * Makes the guest, tel and WeChat buttons clickable again and re-applies visibility. The qq
     * button is never touched here or in disableBtn. With no login screen alive, only the
     * buttons are touched.
     */
    public static void enableBtn() {
        Log.d(Tag, "enableBtn");
        if (guestBtn != null) {
            guestBtn.setClickable(true);
        }
        if (telBtn != null) {
            telBtn.setClickable(true);
        }
        if (wxBtn != null) {
            wxBtn.setClickable(true);
        }
        if (instance != null) {
            instance.buildLoginMethods();
        }
    }

    /**
     * Runs just before a login request leaves this screen, so further taps cannot start a second
     * request. The buttons stay visible; only their clicks are blocked.
     */
    private static void disableBtn() {
        Log.d(Tag, "disableBtn");
        if (guestBtn != null) {
            guestBtn.setClickable(false);
        }
        if (telBtn != null) {
            telBtn.setClickable(false);
        }
        if (wxBtn != null) {
            wxBtn.setClickable(false);
        }
    }

    /**
     * May return null. Every caller must check the result before using it.
     */
    public static FNLoginActivity getInstance() {
        if (null == instance) {
            Log.d(Tag, "instance is null");
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        // The layout and all view ids below are looked up by name at runtime, so the host app's
        // resources must contain these exact names.
        setContentView(
                ResourceUtil.getResourcesIdByName(this, "layout", "fn_login")
        );
        instance = this;

        wxBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wechat"));
        qqBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "qq"));
        telBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel"));
        guestBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "guest"));
        checkbox = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "checkBox"));

        addGroupBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_add_group"));

        buildLoginMethods();

        // INVISIBLE rather than GONE, so the icon keeps its space in the layout when no QQ group
        // URL is configured.
        addGroupBtn.setVisibility(TextUtils.isEmpty(GameConf.qqGroupUrl) ? View.INVISIBLE : View.VISIBLE);

        // The box starts from the global consent flag, so consent given earlier carries over to a
        // new screen.
        checkbox.setChecked(FNContext.isReadPrivacy);
    }

    public void buildLoginMethods() {
        String methodsStr = FNUtils.getApplicationMetaData("FN_LOGIN_METHOD");
        // An absent or empty value falls back to showing WeChat, phone and guest, with QQ hidden.
        if (TextUtils.isEmpty(methodsStr)) {
            methodsStr = "WX|TEL|GUEST";
        }
        Log.d(Tag, "methodsStr:" + methodsStr);

        // TextUtils.split takes a regex, so the pipe must be escaped. Tokens are matched exactly
        // and case-sensitively, so "wx" or " WX" shows nothing. For example, "QQ|GUEST" shows QQ
        // and guest, and sets WX and TEL to GONE, which also frees their space.
        String[] methods = TextUtils.split(methodsStr, "\\|");
        Log.d(Tag, TextUtils.join(",", methods));

        List<String> methodsList = Arrays.asList(methods);
        wxBtn.setVisibility(methodsList.contains("WX") ? View.VISIBLE : View.GONE);
        qqBtn.setVisibility(methodsList.contains("QQ") ? View.VISIBLE : View.GONE);
        telBtn.setVisibility(methodsList.contains("TEL") ? View.VISIBLE : View.GONE);
        guestBtn.setVisibility(methodsList.contains("GUEST") ? View.VISIBLE : View.GONE);
    }

    public void onPrivacyClick(View view) {
        Log.d(Tag, "onPrivacyClick");
        FNLogin.openPrivadyUrl(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"));
    }

    /**
     * Flips the box on each call, so a tap on the view bound to this handler toggles consent.
     */
    public void onPrivacyChecked(View view) {
        checkbox.setChecked(!checkbox.isChecked());
    }

    public void onJoinQQGroup(View view) {
        FNQqGroup.joinQqGroup();
    }

    public void onWxLogin(View view) {
        Log.d(Tag, "qq login clicked");
        onLogin(view, FNLogin.WxLogin, new FNLoginCallback());
    }

    public void onQqLogin(View view) {
        Log.d(Tag, "qq login clicked");
        onLogin(view, FNLogin.QqLogin, new FNLoginCallback());
    }

    /**
     * Consent is checked first. If a cached phone token is still valid, the detail screen opens
     * and this screen stays open. Otherwise this screen closes and the phone-and-code dialog
     * opens.
     */
    public void onTelLogin(View view) {
        Log.d(Tag, "tel login clicked");

        if (!checkPrivacy(view)) {
            return;
        }

        if (showTelQuickLogin()) {
            return;
        }

        disableBtn();
        finish();
        FNLogin.showTelLoginDailog();
    }

    public void onGuestLogin(View view) {
        Log.d(Tag, "guest login clicked");
        onLogin(view, FNLogin.GustLogin, new FNLoginCallback());
    }

    /**
     * Needs a cached phone number, token and expiry all non-empty. The expiry is compared in whole
     * seconds since the epoch, and equality still counts as valid. For example, expiry 1000 with
     * now 1000 passes, while now 1001 fails.
     */
    private boolean showTelQuickLogin() {
        Context context = FNContext.getInstance().getApplicationContext();
        String savedTel = FNUtils.getPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL, null);
        String savedTelToken = FNUtils.getPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, null);
        String expiredAt = FNUtils.getPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED, null);

        long now = System.currentTimeMillis() / 1000;

        // A cached expiry that is not a whole number makes Long.parseLong throw
        // NumberFormatException out of this method.
        if (!TextUtils.isEmpty(savedTel) && !TextUtils.isEmpty(savedTelToken) && !TextUtils.isEmpty(expiredAt) && now <= Long.parseLong(expiredAt)) {

            // Started from the game activity rather than from this screen.
            Intent dialog = new Intent(FNContext.getInstance().getGameActivity(), FNBindTelLoginDetailActivity.class);
            dialog.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            FNContext.getInstance().getGameActivity().startActivity(dialog);

            return true;
        }

        return false;
    }

    /**
     * Shared by the WeChat, QQ and guest buttons. It checks consent, blocks the buttons, then
     * starts FNLogin.Login with a new FNLoginCallback.
     */
    private void onLogin(View view, int loginType, FNLoginHandler callback) {
        if (!checkPrivacy(view)) {
            return;
        }

        disableBtn();
        FNLogin.Login(loginType, new FNLoginCallback());
    }

    private boolean checkPrivacy(View view) {
        if (!checkbox.isChecked()) {
            // On refusal the user only sees the fn_privacy_msg toast; the buttons stay enabled.
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fn_privacy_msg")));
            return false;
        }
        return true;
    }

    public static void hide() {
        if (instance != null) {
            instance.finish();
        }
    }

    /**
     * Clears instance before closing, so static helpers stop reaching this screen.
     * overridePendingTransition(0, 0) removes the close animation.
     */
    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // The static buttons let go of this screen's views, unless a newer screen holds them.
        if (guestBtn != null && guestBtn.getContext() == this) {
            telBtn = null;
            guestBtn = null;
            wxBtn = null;
            qqBtn = null;
        }
        super.onDestroy();
    }

    /**
     * Runs each time the screen comes back to the front, so buttons blocked by an earlier login
     * attempt work again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(Tag, "onResume");
        enableBtn();
    }

    /**
     * super is not called, so the back key does not close this screen. It only re-enables the
     * buttons.
     */
    public void onBackPressed() {
        enableBtn();
        Log.d(Tag, "onBackPressed");
    }


    /**
     * Only ever ticks the box; it never unticks it.
     */
    private void privacyCheck() {
        CheckBox checkbox = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "checkBox"));

        if (!checkbox.isChecked()) {
            checkbox.setChecked(true);
        }
    }

    /**
     * Ticks the open screen's box once the global consent flag is set. Any exception thrown on the
     * way is caught and ignored.
     */
    public static void checkPrivacy() {
        if (FNContext.isReadPrivacy) {
            try {
                FNLoginActivity loginActivity = FNLoginActivity.getInstance();
                if (loginActivity != null) {
                    loginActivity.privacyCheck();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes each result on to FNLogin before the default handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        Log.d(Tag, "onActivityResult:" + requestCode + ",resultCode:" + resultCode);
        Log.d(Tag, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);

        FNLogin.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
