/*
 * Shows the name and ID the player entered and lets them confirm or edit them. Confirming sends
 * both to AntiAddiction.query; a ret 0 reply updates GameConf, may close this screen and open the
 * ban screen, starts the countdown and broadcasts that the check finished, while any other ret
 * shows the server's msg and leaves the screen open. Each step is reported through FcmReport, and
 * the static instance lets hide close the screen from outside.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmConfirmActivity extends Activity {

    private static String Tag = "FcmConfirmActivity";
    /**
     * The most recently created screen; onDestroy clears it only if it is still this one, so an
     * older screen cannot clear a newer one.
     */
    private static FcmConfirmActivity instance = null;

    private String name;
    private String id ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this,"layout","fn_fcm_confirm"));
        instance = this;
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
        // Empty or missing extras leave the layout's own text in place.
        if (!TextUtils.isEmpty(name)){
            TextView tv = findViewById(ResourceUtil.getResourcesIdByName(this,"id","fcm_con_name"));
            tv.setText(name);
        }
        if(!TextUtils.isEmpty(id)){
            TextView tv = findViewById(ResourceUtil.getResourcesIdByName(this,"id","fcm_con_id"));
            tv.setText(id);
        }
        // Logs one "show" event each time the screen is created, with progress 0.
        FcmReport.report(FcmReport.scene_confirm,"show",0);
    }

    public void onFillAgain(View v){
        Log.d(Tag,"fcm_con_img_fill_again clicked");
        FcmReport.report(FcmReport.scene_confirm,"modify",0);
        // Closes this screen before reopening the form with the same values so the player can edit
        // them.
        this.finish();
        AntiAddiction.showFcmDailog(name,id);
    }
    public void onConfirm(View v){
        Log.d(Tag,"fcm_con_img_submit clicked");
        FcmReport.report(FcmReport.scene_confirm,"submit",0);
        submit(name,id);
    }

    @Override
    public void finish() {
        // Every close, including one through hide, clears the ban-screen guard in AntiAddiction.
        AntiAddiction.isBanShow = false;
        super.finish();
        // Suppresses the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // However the screen closes, hide() no longer reaches it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static void hide()
    {
        Log.d(Tag,"hide");
        if (instance != null)
        {
            instance.finish();
        }else{
            Log.d(Tag,"hide instance null");
        }
    }

    public void submit(String name,String id){
        AntiAddiction antiAddiction = new AntiAddiction();

        // The request carries the app id from manifest meta-data, the name, the fixed os value and
        // the id; query then adds the base parameters.
        JSONObject json = new JSONObject();
        try
        {
            json.put("appid",FNUtils.getApplicationMetaData("FN_APP_ID"));
            json.put("name",name);
            json.put("os","android");
            json.put("id", id);
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        antiAddiction.query(json, new AntiAddiction.VerifyCallback()
        {
            // Runs on the UI thread, posted there by query.
            @Override public void verifyResult(JSONObject jsonObject)
            {
                Log.d(Tag, "verifyResult: " + jsonObject.toString());

                try
                {
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0)
                    {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // GameConf is updated from data first, so the flag checks below read the
                        // new values.
                        GameConf.initFcmCnf(data);

                        // The reported progress is the server's minor_level value.
                        int lvl = data.getInt("minor_level");
                        FcmReport.report(FcmReport.scene_confirm,"result_suc",lvl);

                        // If neither condition holds, no toast is shown and the screen stays open,
                        // yet the steps below still run.
                        if (GameConf.isRealNamed || !GameConf.needRealName) //实名成功或不需要实名认证
                        {
                            ToastUtil.toast(FcmConfirmActivity.this.getString(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this,"string","fcm_suc")));
                            Log.d(Tag, "实名认证成功");
                            hide();
                        }

                        if (!GameConf.canLogin)
                        {
                            AntiAddiction.showFcmBanDialog();
                        }
                        // Runs whether or not the ban screen was opened, as does the broadcast
                        // below.
                        AntiAddiction.startCountTimer();
                        FNLifecycleBroadcast.getInstance().onFcmFinished();
                        Log.d(Tag, "verify Success");
                    }else{
                        // A missing msg key throws here and is only printed, so neither the toast
                        // nor the fail report is sent.
                        String msg = jsonObject.getString("msg");
                        ToastUtil.toast(msg);
                        FcmReport.report(FcmReport.scene_confirm,"result_fail",0);
                        Log.d(Tag, "verify fail");
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
