package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String TAG = InitializeContentProvider.class.getSimpleName();

    /**
     * Registers a factory for AntiAddictionProvider. The lambda ignores its argument and uses the singleton
     * context.
     */
    @Override
    public boolean onCreate() {
        Log.d(TAG, "AntiAddiction onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                context -> new AntiAddictionProvider(FNContext.getInstance()));
        // The factory is registered before the base onCreate runs, so it is already in place by
        // then.
        return super.onCreate();
    }
}
