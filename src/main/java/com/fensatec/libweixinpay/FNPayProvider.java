/*
 * Connects the host SDK's provider hooks to this package. Login requests go to FNLogin and payment
 * to FNPay. Customer service and the forum open WeChat mini programs, with the player's ids passed
 * as query parameters. Floating-menu item 3 opens account settings. It also reacts to flags shared
 * through FNContext and FNMissions: a held login result is released in onFcmFinished, and
 * onPlayerLogin reports game info only after the account request has finished.
 */
package com.fensatec.libweixinpay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

public class FNPayProvider extends BaseAnalysisProvider {

    final static String Tag = FNPayProvider.class.getSimpleName();


    public FNPayProvider(FNContext context) {
        super(context);
    }


    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(Tag, "onLifecycleApplicationCreate");
    }

    @Override
    public void doLogin(int loginType) {
        Log.d(Tag, "doLogin:" + loginType);
        // Type 0 opens the method picker. Any other type goes straight to FNLogin.Login with a
        // null handler.
        if (loginType == 0) {
            FNLogin.showLoginDailog();
        } else
            FNLogin.Login(loginType, null);
    }

    @Override
    public void doPay(int payCardsIndex) {
        // Index 5 does nothing. Any other index starts FNPay.pay(), and the index itself is not
        // passed on.
        if (payCardsIndex == 5) {
            return;
        }
        FNPay.pay();
    }

    @Override
    public void onAccountRequestFinished() {
        FNLoginActivity.checkPrivacy();
    }


    @Override
    public void onFcmFinished() {

        Log.d(Tag, "onFcmFinished");
        // A login result held back until this point is now delivered as success, with ret 0 and an
        // empty message. The flag is cleared first, so a repeated call delivers nothing more.
        if (FNContext.isLoginCbHolded) {
            FNContext.isLoginCbHolded = false;
            new FNLoginHandlerImpl().onLoginResult(0, "");
        }
    }

    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only when QQ login is enabled.
        if (FNLogin.isQQLoginEnabled()) {
            FNLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void toCs(int checkPoint) {
        Log.d(Tag, "toCs()");
        // Both the customer-service id and the user's FnUid are required; without either, nothing
        // happens.
        if (!TextUtils.isEmpty(GameConf.CsGhId) && !TextUtils.isEmpty(FNUserinfo.getInstance().FnUid)) {
            // The builder has no scheme, host or path, so the result is only a query string
            // starting with "?". Each value is percent-encoded, so a name "A B" becomes
            // name=A%20B.
            Uri.Builder uri = new Uri.Builder();
            uri.appendQueryParameter("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"))
                    .appendQueryParameter("game_openid", FNUserinfo.getInstance().FnUid)
                    .appendQueryParameter("zone_id", "" + FNUserinfo.getRoleinfo().ZoneId)
                    .appendQueryParameter("role_id", FNUserinfo.getRoleinfo().getRoleId())
                    .appendQueryParameter("level", "" + FNUserinfo.getRoleinfo().Level)
                    .appendQueryParameter("check_point", "" + checkPoint)
                    .appendQueryParameter("name", FNUserinfo.getRoleinfo().Name);

            Log.d(Tag, uri.build().toString());
            // That query string is passed as the mini-program path, together with the
            // customer-service id.
            WeiXinPlugin.LaunchMiniProgram(GameConf.CsGhId, uri.build().toString());
        }
    }

    @Override
    public void toForum() {
        Log.d(Tag, "toForum()");
        // Only the forum id is required here. FnUid is sent even when it is empty.
        if (TextUtils.isEmpty(GameConf.ForumGhId)) {
            return;
        }
        String appId = FNUtils.getApplicationMetaData("FN_FORUM_APP_ID");
        // Falls back to FN_APP_ID when no separate forum app id is configured.
        if (TextUtils.isEmpty(appId)) {
            appId = FNUtils.getApplicationMetaData("FN_APP_ID");
        }
        Uri.Builder uri = new Uri.Builder();
        uri.appendQueryParameter("game_appid", appId)
                .appendQueryParameter("game_openid", FNUserinfo.getInstance().FnUid)
                .appendQueryParameter("zone_id", "" + FNUserinfo.getRoleinfo().ZoneId)
                .appendQueryParameter("role_id", FNUserinfo.getRoleinfo().getRoleId())
                .appendQueryParameter("level", "" + FNUserinfo.getRoleinfo().Level)
                .appendQueryParameter("from", "game")
                .appendQueryParameter("name", FNUserinfo.getRoleinfo().Name);

        Log.d(Tag, uri.build().toString());
        WeiXinPlugin.LaunchMiniProgram(GameConf.ForumGhId, uri.build().toString());
    }

    @Override
    public void onFloatsRoundViewItemClick(int id) {
        Log.d(Tag, "onFloatsRoundViewItemClick:" + id);
        switch (id) {
            case 3://账号设置
                // Keeps a single settings screen: while one is open, further clicks do nothing.
                if (FNAccountSettingActivity.instance != null) {
                    return;
                }
                Intent dialog = new Intent(FNContext.getInstance().getGameActivity(), FNAccountSettingActivity.class);
                dialog.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                FNContext.getInstance().getGameActivity().startActivity(dialog);
                break;
        }
    }

    @Override
    public void onPlayerLogin(String openId, String token, int serverId, int roleLevel, int gold, boolean isCreateRole) {
        Log.d(Tag, "onPlayerLogin");
        // Player logins before the account request finishes are ignored.
        if (!FNMissions.isAccountRequestFinished) {
            return;
        }
        FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(3);
    }
}
