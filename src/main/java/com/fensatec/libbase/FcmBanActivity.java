/*
 * Shows the ban layout as a screen the player cannot leave. Back does nothing, and the exit button
 * closes this screen together with the game's activity.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fensatec.FNContext;
import com.fensatec.util.ResourceUtil;

/** The anti-addiction ban: the player cannot go on; the only way out ends the game. */
public class FcmBanActivity extends Activity {

    private static String Tag = "FcmBanActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_ban"));
    }

    public void onExitGame(View v) {
        Log.d(Tag, "exit clicked");
        // Cleared so the ban no longer counts as shown once this screen closes.
        AntiAddiction.isBanShow = false;
        finish();
        // The game activity is finished only while FNContext still holds one.
        if (FNContext.getInstance().getGameActivity() != null) {
            FNContext.getInstance().getGameActivity().finish();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
