package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fensatec.FNContext;
import com.fensatec.util.ResourceUtil;

/** The anti-addiction ban: the player cannot go on; the only way out ends the game. */
public class FcmBanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_ban"));
    }

    public void onExitGame(View v) {
        AntiAddiction.isBanShow = false;
        finish();
        if (FNContext.getInstance().getGameActivity() != null) {
            FNContext.getInstance().getGameActivity().finish();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
