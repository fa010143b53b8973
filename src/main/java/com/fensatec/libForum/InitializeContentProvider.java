/*
 * When the system creates this content provider, it registers a factory that builds ForumProvider.
 */
package com.fensatec.libForum;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider{
    private static String TAG = InitializeContentProvider.class.getSimpleName();


    @Override
    public boolean onCreate() {
        Log.d(TAG, "Forum onCreate");

        // The factory ignores its ctx argument and uses the FNContext singleton.
        FNContext.getInstance().getAnalysis().addAnalysisFactory((ctx) ->
            new ForumProvider(FNContext.getInstance()));

        return super.onCreate();
    }
}
