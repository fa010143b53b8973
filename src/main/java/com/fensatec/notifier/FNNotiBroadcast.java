/*
 * Forwards login, account-state and payment outcomes to the listeners registered in FNNotifierMgr,
 * one static method per event. Each method reads the listener for its event group (login, state
 * change or payment) and does nothing when none is registered, so it can be called before any
 * listener exists. Login success, logout and account switch build an FNLoginUserinfo snapshot from
 * the current FNUserinfo singleton, so that singleton must already hold the new user data when
 * they are called.
 */
package com.fensatec.notifier;

import android.util.Log;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

public class FNNotiBroadcast {
    private static String Tag = "FNNotiBroadcast";

    public static void onLoginSucc() {
        if (FNNotifierMgr.getLoginNoti() != null) {

            // The snapshot copies uid, nickname, avatar, token and device id at call time; later
            // changes to FNUserinfo do not reach the listener.
            FNLoginUserinfo flui = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid,
                    FNUserinfo.getInstance().Nick, FNUserinfo.getInstance().Avatar,
                    FNUserinfo.getInstance().Token, FNUserinfo.getInstance().FnDeviceId);
            Log.d(Tag, "onLoginSucc:" + flui.toString());

            FNNotifierMgr.getLoginNoti().onSuccess(flui);
        }
    }

    public static void onLoginFail(String errorcode, String errmsg) {
        if (FNNotifierMgr.getLoginNoti() != null) {
            Log.d(Tag, "onLoginFail:" + errorcode + "," + errmsg);
            FNNotifierMgr.getLoginNoti().onFailed(errorcode, errmsg);
        }
    }

    public static void onLoginCancel() {
        if (FNNotifierMgr.getLoginNoti() != null) {
            Log.d(Tag, "onLoginCancel");
            FNNotifierMgr.getLoginNoti().onCancel();
        }
    }

    public static void onLogout(FNUserinfo uinfo) {
        if (FNNotifierMgr.getStatChangeNoti() != null) {

            // Built from the singleton's current fields, so call this before resetUserInfo clears
            // them.
            FNLoginUserinfo flui = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid,
                    FNUserinfo.getInstance().Nick, FNUserinfo.getInstance().Avatar,
                    FNUserinfo.getInstance().Token, FNUserinfo.getInstance().FnDeviceId);
            FNNotifierMgr.getStatChangeNoti().onLogout(flui);
        }
    }

    public static void onExit() {
        if (FNNotifierMgr.getStatChangeNoti() != null) {
            FNNotifierMgr.getStatChangeNoti().onExit();
        }
    }

    public static void onSwitchAccount() {
        if (FNNotifierMgr.getStatChangeNoti() != null) {
            FNLoginUserinfo flui = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid,
                    FNUserinfo.getInstance().Nick, FNUserinfo.getInstance().Avatar,
                    FNUserinfo.getInstance().Token, FNUserinfo.getInstance().FnDeviceId);
            FNNotifierMgr.getStatChangeNoti().onSwitchAccount(flui);
        }
    }

    public static void onPaymentSuc(FNOrderResult result) {
        if (FNNotifierMgr.getPayNoti() != null) {
            // The order result goes to the listener unchanged and nothing is logged.
            FNNotifierMgr.getPayNoti().onSuccess(result);
        }
    }

    public static void onPayFail(FNOrderResult result, String errorcode) {
        if (FNNotifierMgr.getPayNoti() != null) {
            FNNotifierMgr.getPayNoti().onFailed(result, errorcode);
        }
    }

    public static void onPayCancel() {
        if (FNNotifierMgr.getPayNoti() != null) {
            FNNotifierMgr.getPayNoti().onCancel();
        }
    }

}
