/*
 * During content-provider creation, which Android runs at app start before Application.onCreate,
 * registers a factory that builds the Bugly provider and then defers to the base class.
 */
package com.fensatec.libBugly;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String Tag = InitializeContentProvider.class.getSimpleName();
    @Override
    public boolean onCreate() {
        Log.d(Tag,"bugly Provider onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                context -> new BuglyProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
