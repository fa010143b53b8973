/*
 * At app start, registers a factory that builds the floating-round-view provider with the
 * FNContext singleton, then defers to the base content-provider setup.
 */
package com.fensatec.libFloatsRoundView;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String TAG = InitializeContentProvider.class.getSimpleName();
    @Override
    public boolean onCreate() {
        Log.d(TAG,"FloatsRoundView onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                context -> new FloatsRoundViewProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
