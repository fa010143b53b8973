/*
 * Defines the default hooks that the SDK's providers subclass, each of which does nothing. A
 * provider is built with the shared FNContext and kept in the FNAnalysis registry. It receives
 * lifecycle, account, payment, floating-menu and anti-addiction events when FNLifecycleBroadcast
 * loops over the registry. Overriding is optional, so a provider reacts only to the hooks it
 * overrides.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;

import com.fensatec.pay.FNOrderResult;

/**
 * The hooks that FNLifecycleBroadcast calls on every registered provider; each library
 * overrides the ones it needs.
 */
public class BaseAnalysisProvider {

    /**
     * The shared context passed in by the factory; subclasses reach the application, the game
     * activity and the UI handler through it.
     */
    protected FNContext mContext;

    public BaseAnalysisProvider(FNContext context) {
        mContext = context;
    }

    public void onLifecycleApplicationCreate() {
    }

    public void onLifecycleMainActivityCreate(Activity activity) {
    }

    public void onLifecycleActivityResume() {
    }

    public void onLifecycleActivityPause() {
    }

    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onLifecycleActivityNewIntent(Intent intent) {
    }

    public void onLifecycleActivityRestart() {
    }

    public void onLifecycleLaunchActivityDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPrivacyAuthorization(boolean approved) {
    }

    public void onAccountRequestFinished() {
    }

    public void onRegistration() {
    }

    public void onPlayerRegister(String openid, String serverId) {
    }

    /**
     * FNSdk.onLogin passes 0 for gold and takes token from FNUserinfo.
     */
    public void onPlayerLogin(String openId, String token, int serverId, int roleLevel, int gold, boolean isCreateRole) {
    }

    public void onCreateRole(String openId, int serverId, String roleName) {
    }

    public void onPlayerLevelUp(int level) {
    }

    public void onBindAccount(String loginChannel, boolean isSdkRegister) {
    }

    public void onGuideFinish() {
    }

    /**
     * FNSdk passes 0 as loginType to doLogin and 0 as payCardsIndex to doPay.
     */
    public void doLogin(int loginType) {
    }

    public void doPay(int payCardsIndex) {
    }

    public void onOrder(FNOrderResult result) {
    }

    public void onSettle(FNOrderResult result) {
    }

    public void onPayFail(FNOrderResult result) {
    }

    public void onPayCanceled(FNOrderResult result) {
    }

    public void onFetchInsertionGameInfo(int gameType) {
    }

    public void onFoldFloatsRoundView(int gameType) {
    }

    public void onFloatsRoundViewItemClick(int flag) {
    }

    public void toCs(int checkPoint) {
    }

    public void toForum() {
    }

    public void onFcmFinished() {
    }

    public void onAntiAddict() {
    }

    public void onAntiAddictBan() {
    }

    public void onAntiAddictCountDown() {
    }
}
