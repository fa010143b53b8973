/*
 * Hooks the quiz into host events: after each player login it prefetches the quiz data and, on
 * success, broadcasts that insertion-game info is ready, while a click on floating item 0 opens
 * the quiz screen.
 */
package com.fensatec.libWordMiniGame;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.IFNCallBackHandler;

public class WordMiniGameProvider extends BaseAnalysisProvider
{
	private final static String TAG = WordMiniGameProvider.class.getSimpleName();

	public WordMiniGameProvider(FNContext context) 
	{
		super(context);
	}
	
	@Override
    public void onPlayerLogin(String openId, String token, int serverId, int roleLevel,
    		int gold, boolean isCreateRole)
    {
		Log.d(TAG, "onPlayerLogin");
	
		WordMiniGameManager.fetchActivityData(new IFNCallBackHandler() 
        {
            @Override
            public void onSuccess(String response) 
            {
            	// Reports 0 to listeners only after a successful fetch; a failed fetch sends
            	// nothing here.
            	FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(0);
            }
            
            @Override
            public void onFail(String response) 
            {

            }
       });
    }
	
	@Override
	public void onFloatsRoundViewItemClick(int index)
	{
		Log.d(TAG, "onFloatsRoundViewItemClick:" + index);
		
		// 浮标点击
		if(index == 0)
		{
			WordMiniGameManager.show();
		}
	}
}
