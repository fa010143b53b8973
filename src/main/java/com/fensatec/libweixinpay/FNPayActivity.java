/*
 * Shows the current order's title and amount from FNOrderResult, starts Alipay on the pay button
 * and treats the close button as a cancel. The static instance lets close finish the screen from
 * other threads. The overridden finish clears that instance and turns off the exit animation.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fensatec.notifier.FNNotiBroadcast;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.util.ResourceUtil;

/** The pay screen: the order's title and price, paid with Alipay or closed. */
public class FNPayActivity extends Activity {

    private static String Tag = "FNPayActivity";

    /**
     * The screen on show, or null once finish has run.
     */
    static FNPayActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_pay"));
        // FNOrderResult must hold the order before this screen opens, or info is null here.
        FNOrderInfo order = FNOrderResult.getInstance().info;
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_pay_title"))).setText(order.Title);
        ((TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_pay_amount"))).setText(String.valueOf(order.Amount));
    }

    public void onAliPay(View v) {
        Log.d(Tag, "alipay clicked");
        Alipay.getInstance().order();
    }

    /** Closing the screen before paying cancels the payment. */
    public void onCloseBtn(View v) {
        Log.d(Tag, "close clicked");
        // The cancel is reported after finish, so the game hears of it once the screen is already
        // closing.
        finish();
        FNNotiBroadcast.onPayCancel();
    }

    /** Closes the pay screen from any thread. */
    public static void close() {
        // Read once into a local, so a finish that clears instance cannot null it between the
        // check and the use.
        final FNPayActivity screen = instance;
        if (screen != null) {
            screen.runOnUiThread(screen::finish);
        }
    }

    @Override
    public void finish() {
        // Cleared on every finish, so a later close does nothing for a screen that is already
        // closing.
        instance = null;
        super.finish();
        // Zero for both resources means no exit animation.
        overridePendingTransition(0, 0);
    }
}
