package com.fensatec;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.conf.GameConf;

public class FNQqGroup {

    /**
     * Opens the QQ group link of the game's settings; does nothing without one, or when no app
     * installed opens it.
     */
    public static void joinQqGroup() {
        if (TextUtils.isEmpty(GameConf.qqGroupUrl)) {
            return;
        }
        // Uri.parse does not validate the link. A malformed link only fails when an activity is
        // looked for.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameConf.qqGroupUrl));
        try {
            // Needs the game activity to exist: getGameActivity is null before it is created and
            // after it is destroyed.
            FNContext.getInstance().getGameActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("FNQqGroup", "no app for " + GameConf.qqGroupUrl);
        }
    }
}
