/*
 * Receives the results of the Tencent tauth login UI and forwards them to the SDK. onComplete
 * copies the openid, tokens, pf values, expiry and cost fields from the JSON reply into a map and
 * queues a login mission of type 3 with an FNLoginCallback; a non-zero ret first reports a login
 * failure. onError and onCancel report failure or cancellation through FNNotiBroadcast, and
 * onWarning only logs.
 */
package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNNotiBroadcast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    final static String TAG = BaseUiListener.class.getSimpleName();

    @Override
    public void onComplete(Object object) {

        Log.d(TAG, object.toString() + "onComplete--FN");
        JSONObject jsobj;
        try {
            Map<String, String> user = new HashMap<>();

            // The reply is cast to a JSONObject; a missing or mistyped field throws JSONException,
            // which is only printed, so no mission is queued and no failure is broadcast for it.
            jsobj = (JSONObject) object;
            // After a non-zero ret is reported, execution continues and still reads the fields
            // below.
            if (jsobj.getInt("ret") != 0) {
                FNNotiBroadcast.onLoginFail(jsobj.getInt("ret") + "", jsobj.toString());
            }
            user.put("qq_openid", jsobj.getString("openid"));
            user.put("qq_access_token", jsobj.getString("access_token"));
            user.put("pay_token", jsobj.getString("pay_token"));
            user.put("expires_in", jsobj.getInt("expires_in") + "");
            user.put("pf", jsobj.getString("pf"));
            user.put("pfkey", jsobj.getString("pfkey"));
            user.put("login_cost", jsobj.getInt("login_cost") + "");
            user.put("query_authority_cost", jsobj.getInt("query_authority_cost") + "");
            user.put("authority_cost", jsobj.getInt("authority_cost") + "");
            // expires_time is read as a long and the other numbers as ints; all values are stored
            // in the map as strings.
            user.put("expires_time", jsobj.getLong("expires_time") + "");

            // Queues the login mission with type 3 and the collected map; FNLoginCallback receives
            // its result.
            FNMissions.addLoginMission(3, user, new FNLoginCallback());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(UiError uiError) {
        Log.d(TAG, "errorMsg:" + uiError.errorMessage + "errorDetail:" + uiError.errorDetail
                + "onError--");

        JSONObject obj = new JSONObject();
        try {
            obj.put("msg", uiError.errorMessage);
            obj.put("ret", uiError.errorCode);
            obj.put("detail", uiError.errorDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The failure broadcast carries the error code as a string and the error message.
        FNNotiBroadcast.onLoginFail(uiError.errorCode + "", uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel--");
        FNNotiBroadcast.onLoginCancel();

    }

    @Override
    public void onWarning(int arg0) {
        Log.d(TAG, "onWarning--");

    }
}
