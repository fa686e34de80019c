/*
 * Lists the profiler entry point names of configured message destinations that have no enabled
 * profiler config. The names come from every destination in the messaging configuration, each
 * converted by MessageDestinationProfiler.getEntryPointName. Each enabled config of the message
 * destination profiler type then removes its entry point from the set.
 */
package gw.api.profiler;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageDestinationProfiler;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.ProfilerConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageDestinationProfilerPageHelper extends ProfilerPageHelper {
  private MessageDestinationProfilerPageHelper() {
  }

  public static List<String> getNotEnabledMessageDestinationNames() {
    DestinationConfig[] destinationConfigs = PLDependencies.getMessagingConfiguration().getDestinations();
    // Sized to the destination count; duplicate entry point names collapse into one.
    Set<String> messageDestinationNames = new HashSet<String>(destinationConfigs.length);
    for (DestinationConfig destinationConfig : destinationConfigs) {
      messageDestinationNames.add(MessageDestinationProfiler.getEntryPointName(destinationConfig.getName()));
    }

    List<ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(
            typekey.ProfilerConfig.TC_MDPROFILERCONFIG.get(), null);
    for (ProfilerConfig profilerConfig : profilerConfigs) {
      if (profilerConfig.isProfilerEnabled()) {
        // For example, destinations X, Y and Z with only Y's config enabled leave the entry point
        // names for X and Z, in no fixed order.
        messageDestinationNames.remove(profilerConfig.getEntryPoint());
      }
    }
    return new ArrayList<String>(messageDestinationNames);
  }
}
