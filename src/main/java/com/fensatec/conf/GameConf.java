/*
 * Holds game configuration in static fields that other code reads directly. initConf copies a JSON
 * object's values into these fields and hands the real-name and play-limit values to initFcmCnf.
 * saveTelLoginTokenInfo stores a refresh token in shared preferences for one login type. Until the
 * init methods run, readers see the defaults declared here: nulls, false, canLogin true, cutdown
 * -1 and ADULT.
 */
package com.fensatec.conf;

import android.content.Context;

import com.fensatec.FNContext;
import com.fensatec.util.FNUtils;
import com.fensatec.util.Minor;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConf {

    public static String CsGhId;
    public static String ForumGhId;
    public static String qqGroupNum;
    public static String qqGroupUrl;
    public static String MandatoryUpdateVersion;
    public static String UpdateUrl;
    public static String ReleaseNote;
    public static String PushTitle;
    public static String PushContent;
    public static boolean isRealNamed = false;
    public static boolean openForum = false;

    public static boolean canLogin = true;
    public static int cutdown = -1;
    public static int fcmStich;
    public static boolean needRealName;
    public static Minor minorLevel = Minor.ADULT;

    /**
     * Each getter throws JSONException on a missing or mistyped key, so parsing stops at the first
     * bad key. Fields before it are updated and later ones keep their old values; for example, a
     * missing "release_note" leaves the FCM, push and forum fields untouched.
     */
    public static void initConf(JSONObject data) {
        try {
            CsGhId = data.getString("cs_gh_id");
            ForumGhId = data.getString("forum_gh_id");
            qqGroupNum = data.getString("qq_group_num");
            qqGroupUrl = data.getString("qq_group_url");
            MandatoryUpdateVersion = data.getString("mandatory_update_version");
            UpdateUrl = data.getString("update_url");
            ReleaseNote = data.getString("release_note");
            // initFcmCnf catches its own JSONException, so a failure inside it does not stop the
            // push and forum fields from loading.
            initFcmCnf(data);
            PushTitle = data.getString("push_title");
            PushContent = data.getString("push_text");
            openForum = data.getBoolean("app_forum_switch");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initFcmCnf(JSONObject data) {
        try {
            isRealNamed = data.getBoolean("is_real_named");
            needRealName = data.getBoolean("need_real_name");
            canLogin = data.getBoolean("can_login");
            cutdown = data.getInt("cutdown");
            fcmStich = data.getInt("fcm");

            // Maps the server level to Minor: 3 gives UNDER8, 2 gives OVER8 and 1 gives OVER16,
            // while any other number, including 0, gives ADULT. If an earlier key is missing, the
            // switch is skipped and minorLevel keeps its previous value.
            switch (data.getInt("minor_level")) {
                case 3:
                    minorLevel = Minor.UNDER8;
                    break;
                case 2:
                    minorLevel = Minor.OVER8;
                    break;
                case 1:
                    minorLevel = Minor.OVER16;
                    break;
                default:
                    minorLevel = Minor.ADULT;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机号登录时保存用户的refresh_token
     *
     * @param data
     * @throws JSONException
     */
    public static void saveTelLoginTokenInfo(JSONObject data) throws JSONException {
        // Only login_type 4 writes anything. Unlike the init methods, a missing key here
        // propagates to the caller; if "refresh_token_expired_at" is absent, the token is already
        // saved but its expiry is not.
        int type = data.getInt("login_type");
        if (type == 4) {
            Context context = FNContext.getInstance().getApplicationContext();
            String token = data.getString("refresh_token");
            FNUtils.write2SharedPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, token);
            String tokenExpiredTime = data.getString("refresh_token_expired_at");
            FNUtils.write2SharedPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED, tokenExpiredTime);
        }
    }
}
