/*
 * Callbacks the game supplies for paid, cancelled and failed orders.
 */
package com.fensatec.notifier;

import com.fensatec.pay.FNOrderResult;

public interface FnPaymentNotifier {
    void onSuccess(FNOrderResult result);

    void onCancel();

    void onFailed(FNOrderResult result, String errTip);
}
