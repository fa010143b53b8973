/*
 * Routes anti-addiction events from the host to AntiAddiction: a server ban opens the ban screen,
 * a warning opens the tips screen, and the countdown event starts the timer that ends in the ban
 * screen; the other hooks only log.
 */
package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class AntiAddictionProvider extends BaseAnalysisProvider {

    final static String TAG = AntiAddictionProvider.class.getSimpleName();

    public AntiAddictionProvider(FNContext context)
    {
        super(context);
    }

    public void onLifecycleApplicationCreate()
    {
        Log.d(TAG, "onLifecycleApplicationCreate");
    }

    public void onPlayerRegister(String openid, String serverId)
    {
        Log.d(TAG, "onPlayerRegister");
    }

    public void onPlayerLevelUp(int roleLevel)
    {
        Log.d(TAG, "onPlayerLevelUp");
    }

    /// 被服务端后台封号
    public void onAntiAddictBan()
    {
        AntiAddiction.showFcmBanDialog();
    }

    /// 防沉迷提示
    public void onAntiAddict()
    {
        Log.d(TAG, "onAntiAddict");
        AntiAddiction.showFcmTipsDailog();
    }

    /// 防沉迷倒计时
    public void onAntiAddictCountDown()
    {
        AntiAddiction.startCountTimer();
    }
}
