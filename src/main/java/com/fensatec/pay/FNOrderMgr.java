package com.fensatec.pay;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.notifier.FNNotiBroadcast;

/** Turns the order and payment outcomes into provider hooks and the game's pay notifier. */
public class FNOrderMgr {

    /** Whether the server created the order; a refused order is a failed payment. */
    public static void OrderStatus(boolean created) {
        FNOrderResult result = FNOrderResult.getInstance();
        if (created) {
            FNLifecycleBroadcast.getInstance().onOrder(result);
        } else {
            FNLifecycleBroadcast.getInstance().onPayFail(result);
            FNNotiBroadcast.onPayFail(result, "order failed");
        }
    }

    /**
     * memo is the failure text passed to the game. It is not used on success.
     */
    public static void PayResult(boolean paid, String memo) {
        FNOrderResult result = FNOrderResult.getInstance();
        if (paid) {
            FNLifecycleBroadcast.getInstance().onSettle(result);
            FNNotiBroadcast.onPaymentSuc(result);
        } else {
            FNLifecycleBroadcast.getInstance().onPayFail(result);
            FNNotiBroadcast.onPayFail(result, memo);
        }
    }
}
