/*
 * Shows the real-name tip and reports its display and the fill click through FcmReport. Fill
 * closes the tip and opens the real-name form. Back does nothing, so the button is the only way
 * out.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fensatec.util.ResourceUtil;

/** The anti-addiction tip: the player has to give a real name, which leads to the form. */
public class FcmTipsActivity extends Activity {

    private static String Tag = "FcmTipsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_tips"));
        FcmReport.report(FcmReport.scene_tips, "show", 0);
    }

    public void onGoFill(View v) {
        Log.d(Tag, "fill clicked");
        FcmReport.report(FcmReport.scene_tips, "fill", 0);
        // finish comes before the form is shown, so the tip is not left under it.
        finish();
        AntiAddiction.showFcmDailog("", "");
    }

    @Override
    public void onBackPressed() {
    }
}
