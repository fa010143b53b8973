/*
 * Shows the pay-ban layout. ShowPayBanActivity closes any open pay screen and starts this one from
 * the game activity on the UI thread. Its close button only finishes this screen.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fensatec.FNContext;
import com.fensatec.util.ResourceUtil;

/** Tells the player that the server refuses their payments. */
public class FNPayBanActivity extends Activity {

    private static String Tag = "FNPayBanActivity";

    /** Opens the screen from any thread. */
    public static void ShowPayBanActivity() {
        // Posted to the UI thread, where the activity start and FNPayActivity.close both run.
        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The pay screen is closed first, so the ban does not open on top of it.
                FNPayActivity.close();
                Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNPayBanActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                FNContext.getInstance().getGameActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_pay_ban"));
    }

    public void onCloseBtn(View v) {
        Log.d(Tag, "close clicked");
        finish();
    }
}
