package com.fensatec;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fensatec.conf.GameConf;

public class FNQqGroup {

    /** Opens the QQ group link of the game's settings; does nothing without one. */
    public static void joinQqGroup() {
        if (TextUtils.isEmpty(GameConf.qqGroupUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameConf.qqGroupUrl));
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
