package gw.api.profiler;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageDestinationProfiler;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is intended to be used as a PCF page helper for the page(s) that configure message destination profilers.
 */
public class MessageDestinationProfilerPageHelper extends ProfilerPageHelper {

    /**
     * Only static methods are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private MessageDestinationProfilerPageHelper() {
    }

    /**
     * Retrieve the list of message destinations that do not have an enabled profiler config.
     *
     * @return the list of message destinations that do not have an enabled profiler config.
     */
    public static List<String> getNotEnabledMessageDestinationNames() {
        DestinationConfig[] destinationConfigs = PLDependencies.getMessagingConfiguration().getDestinations();
        // Sized to the number of destinations, since each one adds at most one name.
        Set<String> messageDestinationNames = new HashSet<>(destinationConfigs.length);
        for (DestinationConfig destinationConfig : destinationConfigs) {
            // Names are converted to profiler entry point names first, so they compare equal to
            // the entry points held in the configs removed below.
            messageDestinationNames.add(MessageDestinationProfiler.getEntryPointName(destinationConfig.getName()));
        }
        List<ProfilerConfig> profilerConfigs = ProfilerConfiguration
                .getProfilerConfigs(ProfilerConfigIntSubtype.TC_MDPROFILERCONFIG.get(), null);
        for (ProfilerConfig profilerConfig : profilerConfigs) {
            if (profilerConfig.isProfilerEnabled()) {
                messageDestinationNames.remove(profilerConfig.getEntryPoint());
            }
        }
        // The order follows HashSet iteration and is not fixed.
        return new ArrayList<>(messageDestinationNames);
    }

}
