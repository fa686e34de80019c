/*
 * Lists the batch process types and work queue names that have no enabled profiler config. Each
 * method starts from the full set of candidates. It then removes the entry point of every enabled
 * config of its profiler type, so a candidate with only disabled configs stays in the result.
 * Results are copied out of a HashSet, so their order is not fixed.
 */
package gw.api.profiler;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.ProfilerConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import typekey.BatchProcessType;

public class BatchProcessWorkQueueProfilerPageHelper extends ProfilerPageHelper {
  private BatchProcessWorkQueueProfilerPageHelper() {
  }

  public static List<BatchProcessType> getNotEnabledBatchProcessTypes() {
    Set<BatchProcessType> batchProcessTypes = findAllBatchProcessTypes();

    List<ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(
            typekey.ProfilerConfig.TC_BPPROFILERCONFIG, null);
    for (ProfilerConfig profilerConfig : profilerConfigs) {
      if (profilerConfig.isProfilerEnabled()) {
        // The config stores its entry point as a string, so it is mapped back to a type key before
        // removal; an entry that matches no candidate removes nothing.
        BatchProcessType batchProcessType = BatchProcessType.getTypeKey(profilerConfig.getEntryPoint());
        batchProcessTypes.remove(batchProcessType);
      }
    }

    return new ArrayList<>(batchProcessTypes);
  }

  public static List<String> getNotEnabledWorkQueueNames() {
    // Copied into a new HashSet so that the removals below change only this local set.
    Set<String> workQueueNames = new HashSet<> (PLDependencies.getDistributedWorkerManager().getQueueNames());
    List<ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(
            typekey.ProfilerConfig.TC_WQPROFILERCONFIG.get(), null);
    for (ProfilerConfig profilerConfig : profilerConfigs) {
      if (profilerConfig.isProfilerEnabled()) {
        workQueueNames.remove(profilerConfig.getEntryPoint());
      }
    }

    return new ArrayList<>(workQueueNames);
  }

  private static Set<BatchProcessType> findAllBatchProcessTypes() {
    Set<BatchProcessType> allBatchProcessTypes = new HashSet<>( BatchProcessType.TYPE.get().getTypeKeys(false) );

    return allBatchProcessTypes;
  }

}
