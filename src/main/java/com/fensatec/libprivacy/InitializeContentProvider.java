/*
 * Registers, when the provider is created, a factory with FNContext's analysis that builds a
 * PrivacyProvider bound to the FNContext singleton, then defers to the base provider.
 */
package com.fensatec.libprivacy;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    @Override
    public boolean onCreate() {
        FNContext.getInstance().getAnalysis().addAnalysisFactory((context) -> {
            Log.d("ContentProvider", "libprivacy");
            return new PrivacyProvider(FNContext.getInstance());
        });

        return super.onCreate();
    }
}
