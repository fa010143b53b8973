/*
 * Hooks crash reporting into the analysis-provider callbacks and starts the Bugly SDK only after
 * the user approves the privacy prompt.
 */
package com.fensatec.libBugly;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyProvider extends BaseAnalysisProvider {
    private static final String Tag = BuglyProvider.class.getSimpleName();

    public BuglyProvider(FNContext context) {
        super(context);
    }

    @Override
    public void onPrivacyAuthorization(boolean approved) {
        Log.d(Tag,"onPrivacyAuthorization");
        // When approval is refused, crash reporting stays uninitialized and this method returns
        // without doing anything more.
        if(!approved){
            return;
        }
        Log.d(Tag,"init bugly , debug:true");
        CrashReport.initCrashReport(FNContext.getInstance().getApplicationContext());
    }
}
