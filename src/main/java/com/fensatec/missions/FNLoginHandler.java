package com.fensatec.missions;

/**
 * The login and sms-code missions call this on the UI thread.
 */
public interface FNLoginHandler {
    /** ret 0 is a login; any other value is the server's or the SDK's error code. */
    void onLoginResult(int ret, String info);
}
