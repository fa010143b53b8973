/*
 * Callbacks the game supplies for login success, cancel and failure.
 */
package com.fensatec.notifier;

public interface FNLoginNotifier {
    void onSuccess(FNLoginUserinfo loginResult);

    void onCancel();

    void onFailed(String errCode, String errTip);
}
