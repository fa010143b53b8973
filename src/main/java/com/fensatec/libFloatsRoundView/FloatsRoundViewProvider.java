/*
 * Drives the floating round view from analysis callbacks. Each reported game type sets an
 * availability flag in RoundView, and the view is then shown on the UI thread. A fold callback
 * collapses the expanded panel back to the small window.
 */
package com.fensatec.libFloatsRoundView;

import android.app.Activity;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.libFloatsRoundView.ui.RoundView;

public class FloatsRoundViewProvider extends BaseAnalysisProvider {

    public FloatsRoundViewProvider(FNContext context){
        super(context);
    }

    private static final String TAG = FloatsRoundViewProvider.class.getSimpleName();

    @Override
    public void onFetchInsertionGameInfo(int game_type) {
        super.onFetchInsertionGameInfo(game_type);
        Log.d(TAG,"onFetchInsertionGameInfo:"+game_type);
            // Types 0, 1, 2 and 4 enable mini game, red packet, forum and video. Any other value,
            // including 3, sets no flag. Flags are only ever set to true here, so repeated calls
            // add to the set of enabled items.
            switch (game_type) {
                case 0:
                    RoundView.status_miniGame = true;
                    break;
                case 1:
                    RoundView.status_redPacket = true;
                    break;
                case 2:
                    RoundView.status_forum = true;
                    break;
                case 4:
                    RoundView.status_video = true;
                    break;
                default:
                    break;
            }

        // Showing the view is posted to the UI-thread handler, because Android views may only be
        // changed on the main thread.
        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                RoundView.getInstance().showRoundView(FNContext.getInstance().getGameActivity());
            }
        });
    }

    @Override
    public void onFoldFloatsRoundView(int game_type) {
        Log.d(TAG,"onFoldFloatsRoundView:"+game_type);
        // The small window is created before the big one is removed; game_type is only logged.
        Activity context = FNContext.getInstance().getGameActivity();
        RoundView.getInstance().createSmallWindow(context);
        RoundView.getInstance().removeBigWindow(context);
    }
}
