package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String TAG = InitializeContentProvider.class.getSimpleName();

    /**
     * Registers a factory for FNPayProvider. The lambda ignores its argument and uses the singleton
     * context.
     */
    @Override
    public boolean onCreate() {
        Log.d(TAG, "Pay onCreate");
        // Registered before the base onCreate runs, so the factory is already in place by then.
        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                context -> new FNPayProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
