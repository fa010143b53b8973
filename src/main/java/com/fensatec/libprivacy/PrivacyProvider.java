/*
 * Connects the privacy screen to SDK lifecycle events as one analysis provider. When the main
 * activity is created it marks the privacy check as active and, if consent is not yet recorded,
 * starts FNPrivacyWebActivity from the game activity; if it is, it broadcasts the authorization,
 * answers the pending FNSdk privacy handler with "agree" and fetches authorization parameters
 * directly. The other event hooks only log their arguments. Its handlerPrivacyCallBack omits the
 * lifecycle broadcast, which onLifecycleMainActivityCreate sends itself before calling it.
 */
package com.fensatec.libprivacy;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNSdk;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.util.FNUtils;

import java.util.List;

public class PrivacyProvider extends BaseAnalysisProvider {

    private static final String TAG = PrivacyProvider.class.getSimpleName();

    public PrivacyProvider(FNContext fnContext) {
        super(fnContext);
    }

    @Override
    public void onLifecycleApplicationCreate() {

        ActivityManager activityManager = (ActivityManager) FNContext.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the current task, for the log only. A process started for a
        // service, receiver or provider may have no task yet.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
        if (runningTaskInfoList.isEmpty()) {
            return;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
        // topActivity is the activity at the top of that task; only its class name is used, and
        // only for the log line.
        ComponentName componentInfo = runningTaskInfo.topActivity;
        String currentActivityName = componentInfo.getClassName();

        Log.d(TAG, "onLifecycleApplicationCreate:" + currentActivityName);

    }

    @Override
    public void onLifecycleMainActivityCreate(Activity activity) {

        Log.d(TAG, activity.getLocalClassName());

        // Set before the branch, so it is true on either path.
        FNContext.sdkCheckPrivacy = true;

        // Only FNContext.isReadPrivacy is tested here, not the account request flag that
        // FNPrivacyWebActivity.isReadPrivacy also needs; the web screen's own onCreate applies
        // that stricter check.
        if (!FNContext.isReadPrivacy) {
            Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNPrivacyWebActivity.class);
            // Started from the game activity held in FNContext, the same activity onNo uses for
            // the confirm screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            FNContext.getInstance().getGameActivity().startActivity(intent);
        } else {
            // Sends the same broadcast and callback the web screen sends after a click, but does
            // not write the flag or shared preferences again.
            FNLifecycleBroadcast.getInstance().onPrivacyAuthorization(true);
            handlerPrivacyCallBack(true);
            FNUtils.getAuthorizationParam();
        }

    }

    /**
     * This hook and the ones below it only write their arguments to the debug log.
     */
    @Override
    public void onPlayerRegister(String openid, String serverId) {
        Log.d(TAG, "onPlayerRegister -> " + openid + "," + serverId);
    }

    @Override
    public void onAccountRequestFinished() {
        Log.d(TAG, "onAccountRequestFinished");
    }

    @Override
    public void onLifecycleActivityResume() {
        Log.d(TAG, "onLifecycleLaunchActivityResume");
    }

    @Override
    public void onLifecycleActivityPause() {
        Log.d(TAG, "onLifecycleLaunchActivityPause");
    }

    @Override
    public void onRegistration() {
        Log.d(TAG, "onRegistration -> ");
    }

    @Override
    public void onPlayerLogin(String openId, String token, int serverId, int roleLevel, int gold, boolean isCreateRole) {
        Log.d(TAG, "onPlayerLogin -> " + openId + "," + token);
    }

    @Override
    public void onCreateRole(String openId, int serverId, String roleName) {
        Log.d(TAG, "onCreateRole -> " + openId + "," + roleName);
    }

    @Override
    public void onPlayerLevelUp(int level) {
        Log.d(TAG, "onPlayerLevelUp -> " + level);
    }

    @Override
    public void onBindAccount(String loginChannel, boolean isSdkRegister) {
        Log.d(TAG, "onBindAccount -> " + loginChannel + "," + isSdkRegister);
    }

    @Override
    public void onGuideFinish() {
        Log.d(TAG, "onGuideFinish -> ");
    }

    @Override
    public void onOrder(FNOrderResult fnOrderResult) {
        Log.d(TAG, "onOrder -> " + fnOrderResult.toString());
    }

    @Override
    public void onSettle(FNOrderResult fnOrderResult) {
        Log.d(TAG, "onSettle -> " + fnOrderResult.toString());
    }

    @Override
    public void onPayFail(FNOrderResult fnOrderResult) {
        Log.d(TAG, "onPayFail -> " + fnOrderResult.toString());
    }

    @Override
    public void onPayCanceled(FNOrderResult fnOrderResult) {
        Log.d(TAG, "onPayCanceled -> " + fnOrderResult.toString());
    }

    /**
     * Answers the handler with "agree" or "refuse" and clears it, so a later call does nothing
     * until a new handler is set on FNSdk.
     */
    private void handlerPrivacyCallBack(Boolean agree) {
        if (FNSdk.privacyCallBackHandler != null) {
            if (agree) {
                FNSdk.privacyCallBackHandler.onSuccess("agree");
            } else {
                FNSdk.privacyCallBackHandler.onFail("refuse");
            }
            FNSdk.privacyCallBackHandler = null;
        }
    }

}
