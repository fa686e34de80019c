package gw.api.profiler;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is intended to be used as a PCF page helper for the page(s) that configure batch process and work queue
 * profilers.
 */
public class BatchProcessWorkQueueProfilerPageHelper extends ProfilerPageHelper {

    /**
     * Only static methods are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private BatchProcessWorkQueueProfilerPageHelper() {
    }

    /**
     * Retrieve the list of batch processes that do not have an enabled profiler config. Does not include work queues.
     *
     * @return the list of batch processes that do not have an enabled profiler config.
     */
    public static List<BatchProcessType> getNotEnabledBatchProcessTypes() {
        // A fresh mutable set on every call, so removing the enabled types below never alters the
        // typelist's own key list.
        Set<BatchProcessType> batchProcessTypes = findAllBatchProcessTypes();
        List<ProfilerConfig> profilerConfigs = ProfilerConfiguration
                .getProfilerConfigs(ProfilerConfigIntSubtype.TC_BPPROFILERCONFIG.get(), null);
        for (ProfilerConfig profilerConfig : profilerConfigs) {
            if (profilerConfig.isProfilerEnabled()) {
                // Config entry points are stored as names, so each is turned back into a type key
                // before removal. Types whose configs exist but are disabled stay in the set.
                batchProcessTypes.remove(BatchProcessType.getTypeKey(profilerConfig.getEntryPoint()));
            }
        }
        // The order follows HashSet iteration and is not fixed.
        return new ArrayList<>(batchProcessTypes);
    }

    /**
     * Retrieve the list of work queue names that do not have an enabled profiler config.
     * Does not include batch processes.
     *
     * @return the list of work queue names that do not have an enabled profiler config.
     */
    public static List<String> getNotEnabledWorkQueueNames() {
        // Copied into a new HashSet so removals do not touch the manager's collection and repeated
        // names collapse to one.
        Set<String> workQueueNames = new HashSet<>(PLDependencies.getDistributedWorkerManager().getQueueNames());
        List<ProfilerConfig> profilerConfigs = ProfilerConfiguration
                .getProfilerConfigs(ProfilerConfigIntSubtype.TC_WQPROFILERCONFIG.get(), null);
        for (ProfilerConfig profilerConfig : profilerConfigs) {
            if (profilerConfig.isProfilerEnabled()) {
                workQueueNames.remove(profilerConfig.getEntryPoint());
            }
        }
        // The order follows HashSet iteration and is not fixed.
        return new ArrayList<>(workQueueNames);
    }

    /**
     * Retrieve the set of all batch process types.
     *
     * @return the set of all batch process types.
     */
    private static Set<BatchProcessType> findAllBatchProcessTypes() {
        return new HashSet<>(BatchProcessType.TYPE.get().getTypeKeys(false));
    }

}
