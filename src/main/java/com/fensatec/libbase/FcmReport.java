/*
 * Sends one anti-addiction analytics event per call: report builds a JSON record with the fixed
 * activity id and platform, the caller's scene, action and progress, and the current time, then
 * passes it to the host's analysis service.
 */
package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.FNContext;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmReport {
    final static String TAG = FcmReport.class.getSimpleName();
    final static String platform = "APP";

    final static String activity_id = "app_fcm";

    final static String scene_confirm = "fcm_confirm";
    final static String scene_form = "fcm_form";
    final static String scene_tips = "fcm_tips";

    public static void report(String scene , String action, int progress){
        JSONObject obj = new JSONObject();
        try {
            obj.put("activity_id", activity_id);
            obj.put("scene", scene);
            obj.put("activity_action", action);
            obj.put("progress", progress);
            obj.put("gamePlatform", platform);
            // Unix time in whole seconds, taken from the device clock.
            obj.put("event_time",Calendar.getInstance().getTimeInMillis()/1000);
            Log.d(TAG, obj.toString());
            FNContext.getInstance().getAnalysis().reportActivityBehavior(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
