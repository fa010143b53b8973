package com.fensatec.missions;

import com.fensatec.FNContext;
import com.fensatec.notifier.FNNotiBroadcast;

/**
 * The login result that every login path ends in: it reaches the game's login notifier, unless
 * anti-addiction holds it until FNPayProvider.onFcmFinished releases it.
 */
public class FNLoginHandlerImpl implements FNLoginHandler {

    @Override
    public void onLoginResult(int ret, String info) {
        // Failures always pass through; only a success can be held. ret goes out as text, e.g.
        // "-10000".
        if (ret != 0) {
            FNNotiBroadcast.onLoginFail(ret + "", info);
        } else if (!FNContext.isLoginCbHolded) {
            FNNotiBroadcast.onLoginSucc();
        }
    }
}
