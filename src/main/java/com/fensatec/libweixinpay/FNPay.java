package com.fensatec.libweixinpay;

import android.content.Intent;

import com.fensatec.FNContext;

public class FNPay {

    /** Opens the pay screen for the order kept in FNOrderResult. */
    public static void pay() {
        // Needs a live game activity, which both builds and starts the intent.
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
