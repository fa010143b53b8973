/*
 * Connects the forum to the SDK's analysis callbacks. On player login it broadcasts the value 2,
 * but only once the account request has finished and the forum is enabled in GameConf. When a
 * floating menu item with flag 2 is clicked, it opens the forum screen from the game activity
 * unless one is already open.
 */
package com.fensatec.libForum;

import android.content.Intent;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;

public class ForumProvider extends BaseAnalysisProvider {
    private static final String TAG = ForumProvider.class.getSimpleName();

    public ForumProvider(FNContext context) {
        super(context);
    }

    @Override
    public void onPlayerLogin(String openId, String token, int gamesvr, int roleLevel, int gold, boolean isCreateRole) {
        Log.d(TAG, "onPlayerLogin");
        if (FNMissions.isAccountRequestFinished && GameConf.openForum) {
            FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(2);
        }
    }

    @Override
    public void onFloatsRoundViewItemClick(int flag) {
        Log.d(TAG, "onFloatsRoundViewItemClick:" + flag);
        if (flag != 2)
            return;
        // instance is non-null from the screen's onCreate until its finish or onDestroy, so a
        // repeat click while it is open does nothing.
        if (FNForumWebActivity.instance != null)
            return;
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNForumWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
