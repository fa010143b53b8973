/*
 * Callbacks the game supplies for logout, exit and account switching.
 */
package com.fensatec.notifier;

public interface FNStatChangeNotifier {
    void onLogout(FNLoginUserinfo userinfo);

    void onExit();

    void onSwitchAccount(FNLoginUserinfo userinfo);
}
