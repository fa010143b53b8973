/*
 * Static slots hold the game's login, payment and state-change listeners for the SDK to read. Each
 * getter returns what its slot holds, which is null at first.
 */
package com.fensatec.notifier;

/** The game's listeners, as it handed them to the SDK. */
public class FNNotifierMgr {
    private static FNLoginNotifier loginNoti;
    private static FnPaymentNotifier payNoti;
    private static FNStatChangeNotifier statChangeNoti;

    public static FNLoginNotifier getLoginNoti() {
        return loginNoti;
    }

    /**
     * A later call replaces the listener, and null clears it.
     */
    public static void setLoginNoti(FNLoginNotifier notifier) {
        loginNoti = notifier;
    }

    public static FnPaymentNotifier getPayNoti() {
        return payNoti;
    }

    /**
     * The payment listener is replaced in the same way.
     */
    public static void setPayNoti(FnPaymentNotifier notifier) {
        payNoti = notifier;
    }

    public static FNStatChangeNotifier getStatChangeNoti() {
        return statChangeNoti;
    }
}
