/*
 * Stand-in for the QQ SDK's Tencent class (the QQ SDK is not served by a package registry): QQ
 * sign-in is a service that is not rebuilt here. login opens the QQ auth screen for a result
 * (REQUEST_LOGIN); the result Intent comes back through onActivityResultData, which hands the
 * listener the JSON that the result carries, or a cancel or an error. Written from its callers.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 1;
    public static final String ACTION_LOGIN = "qq.login";
    /** Extras of the result Intent: the login JSON, or an error code, message and detail. */
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_ERROR_DETAIL = "error_detail";

    private static Tencent current;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** The caller's consent to the QQ SDK's privacy terms; nothing here depends on it. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        current = new Tencent(appId);
        return current;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_LOGIN);
        return 0;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getQQToken() {
        return appId + ":" + openId + ":" + accessToken;
    }

    /** Handles the auth screen's result; false when the request code is not a QQ login's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        try {
            JSONObject response = new JSONObject(String.valueOf(data.getStringExtra(KEY_RESPONSE)));
            if (current != null && response.optInt("ret", -1) == 0) {
                current.openId = response.getString("openid");
                current.accessToken = response.getString("access_token");
                current.expiresAt = System.currentTimeMillis() + response.getLong("expires_in") * 1000;
            }
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad login response", e.getMessage()));
        }
        return true;
    }
}
