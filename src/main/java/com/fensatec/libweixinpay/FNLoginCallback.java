package com.fensatec.libweixinpay;

import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

/**
 * The login screen's result: a login closes the screen and goes on to the shared result; a
 * failure is told and the buttons work again for another try.
 */
public class FNLoginCallback implements FNLoginHandler {

    @Override
    public void onLoginResult(int ret, String info) {
        // On success the screen is hidden before the shared handler runs.
        if (ret == 0) {
            FNLoginActivity.hide();
            new FNLoginHandlerImpl().onLoginResult(ret, info);
            return;
        }
        FNLoginActivity screen = FNLoginActivity.getInstance();
        // If the screen is already gone, a failure shows no toast.
        if (screen != null) {
            FNLoginActivity.enableBtn();
            ToastUtil.toast(screen.getString(ResourceUtil.getResourcesIdByName(screen, "string", "fn_login_failed")));
        }
    }
}
