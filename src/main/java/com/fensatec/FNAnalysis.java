package com.fensatec;

import com.fensatec.missions.FNMissions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The registry of analysis providers: each library's InitializeContentProvider adds a factory,
 * and FNLifecycleBroadcast calls every provider built from them.
 */
public class FNAnalysis {

    public interface IAnalysisFactory {
        BaseAnalysisProvider create(FNContext context);
    }

    /**
     * Copy-on-write, so a provider added while FNLifecycleBroadcast iterates leaves that pass
     * unaffected: the loop sees the list as it was.
     */
    private final List<BaseAnalysisProvider> providers = new CopyOnWriteArrayList<BaseAnalysisProvider>();

    public void addAnalysisFactory(IAnalysisFactory factory) {
        // The provider is built at once with the shared context, not later when an event arrives.
        providers.add(factory.create(FNContext.getInstance()));
    }

    public List<BaseAnalysisProvider> getProviders() {
        return providers;
    }

    /** Sends an activity event (scene, action, progress...) to the server. */
    public void reportActivityBehavior(JSONObject event) {
        FNMissions.addReportMission(event);
    }
}
