package com.fensatec;

import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls that the game makes into the SDK.
 */
public class FNSdk {

    /** Answered once by whoever checks privacy, then cleared. */
    public static IFNCallBackHandler privacyCallBackHandler;

    private static boolean isLoginWaiting = false;

    /**
     * Lets the privacy provider check consent as the game activity starts; with no provider
     * checking, the handler is answered at once.
     */
    public static void onPrivacyResult(IFNCallBackHandler handler) {
        privacyCallBackHandler = handler;
        // Reset before the broadcast. A provider that checks privacy itself sets it to true and
        // later answers privacyCallBackHandler.
        FNContext.sdkCheckPrivacy = false;
        // The game activity is null if this runs before the launch activity is created.
        FNLifecycleBroadcast.getInstance().onLifecycleMainActivityCreate(FNContext.getInstance().getGameActivity());
        if (!FNContext.sdkCheckPrivacy && privacyCallBackHandler != null) {
            // No provider took the check, so the answer is "agree". The handler is cleared so it
            // cannot be answered twice.
            privacyCallBackHandler.onSuccess("agree");
            privacyCallBackHandler = null;
        }
    }

    /** Shows the login methods once privacy is read; asked earlier, it waits for fireLogin. */
    public static void Login(FNLoginNotifier notifier) {
        FNNotifierMgr.setLoginNoti(notifier);
        // The request stays pending while privacy is unread, until fireLogin is called again after
        // consent.
        isLoginWaiting = true;
        fireLogin();
    }

    public static void fireLogin() {
        if (isLoginWaiting && FNContext.isReadPrivacy) {
            // Cleared before doLogin, so a repeated fireLogin does not open login a second time.
            isLoginWaiting = false;
            FNLifecycleBroadcast.getInstance().doLogin(0);
        }
    }

    public static void Pay(FNOrderInfo orderInfo, FnPaymentNotifier notifier) {
        // Stored before doPay so providers can read it. A second Pay replaces the order of one
        // still in progress.
        FNOrderResult.getInstance().info = orderInfo;
        FNNotifierMgr.setPayNoti(notifier);
        FNLifecycleBroadcast.getInstance().doPay(0);
    }

    public static void onCreateRole(FNRoleinfo role) {
        // User info is updated before the broadcast, so providers see the new role.
        FNUserinfo.getInstance().initRole(role);
        FNLifecycleBroadcast.getInstance().onCreateRole(role.Uid, role.ZoneId, role.Name);
    }

    public static void onLogin(FNRoleinfo role) {
        FNUserinfo.getInstance().initRoleInfo(role);
        FNLifecycleBroadcast.getInstance().onPlayerLogin(role.Uid, FNUserinfo.getInstance().Token,
                role.ZoneId, role.Level, 0, role.IsCreateRole);
    }

    public static void onLevelUp(int level) {
        FNUserinfo.getInstance().LevelUp(level);
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(level);
    }

    /** Reports a numbered game event (1 server chosen, 2 account login) to the server. */
    public static void onLogEvent(int eventId) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_id", eventId);
            // If put throws, the event is still reported with whatever fields were set.
            event.put("zone_id", FNUserinfo.getRoleinfo().ZoneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FNMissions.addReportMission(event);
    }
}
