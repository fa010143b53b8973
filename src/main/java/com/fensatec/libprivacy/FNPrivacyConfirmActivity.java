package com.fensatec.libprivacy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fensatec.util.ResourceUtil;

public class FNPrivacyConfirmActivity extends Activity {
    private static String Tag = "FNPrivacyConfirmActivity";

    /**
     * Set in onCreate and cleared in finish or onDestroy; FNPrivacyWebActivity.onNo checks it so
     * only one confirm screen opens at a time.
     */
    static FNPrivacyConfirmActivity instance;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_privacy_confirm"));
    }

    /**
     * Refusing closes this screen and, if the privacy page is still open, exits the whole app
     * through it.
     */
    public void onRefuseBtnClick(View v) {
        this.finish();
        if (FNPrivacyWebActivity.instance == null)
            return;
        FNPrivacyWebActivity.instance.exitGame();
    }

    public void onBackBtnClick(View v) {
        this.finish();
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Also cleared when the system destroys the screen without finish().
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.d(Tag, "onBackPressed");
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(Tag, "onResume");
    }

}
