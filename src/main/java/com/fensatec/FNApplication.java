package com.fensatec;

import android.app.Application;

import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

/**
 * Starts the SDK: the shared context, the stored privacy consent, the mission runner and the
 * account request.
 */
public class FNApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, because it resets the shared context and the device info before anything
        // else reads them.
        FNContext.init(this);
        // Only the stored string "true" counts as consent. A missing or any other value leaves it
        // false.
        FNContext.isReadPrivacy = "true".equals(FNUtils.getPreferences(this, FNUtils.LOCAL_CACHE_PRIVACY, null));
        FNMissions.start();
        FNMissions.addAccountRequestMission();
        FNLifecycleBroadcast.getInstance().onLifecycleApplicationCreate();
    }
}
