/*
 * String result callback; FNSdk.onPrivacyResult calls onSuccess with "agree" when no provider
 * checks privacy.
 */
package com.fensatec;

public interface IFNCallBackHandler {
    void onSuccess(String msg);

    void onFail(String msg);
}
