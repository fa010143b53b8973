/*
 * Fans events out to the registered providers. Each public method wraps its arguments in a lambda
 * and passes that lambda to each, which calls the hook on every provider in the FNAnalysis list of
 * the shared FNContext. The calls run synchronously on the caller's thread. FNContext's activity
 * callbacks, FNApplication and FNSdk all go through this single instance.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;

import com.fensatec.pay.FNOrderResult;

import java.util.function.Consumer;

/**
 * Hands each SDK and lifecycle event to every provider of the analysis registry, in the order
 * they were registered.
 */
public class FNLifecycleBroadcast {

    /**
     * An eagerly built singleton that keeps no state of its own; the provider list is looked up
     * afresh on every event, so providers registered later still receive later events.
     */
    private static final FNLifecycleBroadcast instance = new FNLifecycleBroadcast();

    public static FNLifecycleBroadcast getInstance() {
        return instance;
    }

    /**
     * The list is a CopyOnWriteArrayList, so the loop walks a snapshot: a provider added during a
     * dispatch misses that event but gets the next one. An exception thrown by one hook ends the
     * loop, and later providers miss that event.
     */
    private void each(Consumer<BaseAnalysisProvider> hook) {
        for (BaseAnalysisProvider provider : FNContext.getInstance().getAnalysis().getProviders()) {
            hook.accept(provider);
        }
    }

    public void onLifecycleApplicationCreate() {
        // FNApplication.onCreate sends this after the missions start, so providers registered by
        // content providers before that point receive it.
        each(p -> p.onLifecycleApplicationCreate());
    }

    public void onLifecycleMainActivityCreate(Activity activity) {
        // FNSdk.onPrivacyResult sends this with FNContext's game activity, which is null if the
        // launch activity has not been created yet.
        each(p -> p.onLifecycleMainActivityCreate(activity));
    }

    public void onLifecycleActivityResume() {
        // FNContext sends resume and pause only for the launch activity it recorded.
        each(p -> p.onLifecycleActivityResume());
    }

    public void onLifecycleActivityPause() {
        each(p -> p.onLifecycleActivityPause());
    }

    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
        each(p -> p.onLifecycleActivityResult(requestCode, resultCode, data));
    }

    public void onLifecycleActivityNewIntent(Intent intent) {
        each(p -> p.onLifecycleActivityNewIntent(intent));
    }

    public void onLifecycleActivityRestart() {
        each(p -> p.onLifecycleActivityRestart());
    }

    public void onLifecycleLaunchActivityDestroy() {
        each(p -> p.onLifecycleLaunchActivityDestroy());
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        each(p -> p.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    public void onPrivacyAuthorization(boolean approved) {
        each(p -> p.onPrivacyAuthorization(approved));
    }

    public void onAccountRequestFinished() {
        each(p -> p.onAccountRequestFinished());
    }

    public void onPlayerLogin(String openId, String token, int serverId, int roleLevel, int gold, boolean isCreateRole) {
        each(p -> p.onPlayerLogin(openId, token, serverId, roleLevel, gold, isCreateRole));
    }

    public void onCreateRole(String openId, int serverId, String roleName) {
        each(p -> p.onCreateRole(openId, serverId, roleName));
    }

    public void onPlayerLevelUp(int level) {
        each(p -> p.onPlayerLevelUp(level));
    }

    public void doLogin(int loginType) {
        each(p -> p.doLogin(loginType));
    }

    public void doPay(int payCardsIndex) {
        each(p -> p.doPay(payCardsIndex));
    }

    public void onOrder(FNOrderResult result) {
        each(p -> p.onOrder(result));
    }

    public void onSettle(FNOrderResult result) {
        each(p -> p.onSettle(result));
    }

    public void onPayFail(FNOrderResult result) {
        each(p -> p.onPayFail(result));
    }

    public void onFetchInsertionGameInfo(int gameType) {
        each(p -> p.onFetchInsertionGameInfo(gameType));
    }

    public void onFoldFloatsRoundView(int gameType) {
        each(p -> p.onFoldFloatsRoundView(gameType));
    }

    public void onFloatsRoundViewItemClick(int flag) {
        each(p -> p.onFloatsRoundViewItemClick(flag));
    }

    public void onFcmFinished() {
        each(p -> p.onFcmFinished());
    }

    public void onAntiAddict() {
        each(p -> p.onAntiAddict());
    }

    public void onAntiAddictBan() {
        each(p -> p.onAntiAddictBan());
    }

    public void onAntiAddictCountDown() {
        each(p -> p.onAntiAddictCountDown());
    }
}
