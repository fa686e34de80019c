package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.schema.DestinationNode;
import com.elnovio.pl.system.integration.messaging.schema.MessagingConfigNode;
import com.elnovio.pl.system.integration.messaging.schema.MessagingNode;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.GWEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no destinations until start() has run; before that getDestination() returns null for every
 * ID.
 */
public class MessagingConfigurationImpl implements MessagingConfiguration {
    private Map<Integer, DestinationConfig> _destinations;
    private boolean validate = true;

    protected MessagingConfigurationImpl() {
        _destinations = new HashMap<Integer, DestinationConfig>();
    }

    /**
     * Creates a MessagingConfiguration and registers it with PLDependencies.
     * @return the created MessagingConfiguration
     */
    public static synchronized MessagingConfiguration init() {
        MessagingConfigurationImpl messagingConfiguration = new MessagingConfigurationImpl();
        PLDependencies.setMessagingConfiguration(messagingConfiguration);
        return messagingConfiguration;
    }

    /**
     * Creates a MessagingConfiguration that only warns about duplicate
     * destination IDs and registers it with PLDependencies.
     * @return the created MessagingConfiguration
     */
    public static synchronized MessagingConfiguration initWithoutValidation() {
        MessagingConfigurationImpl messagingConfiguration = new MessagingConfigurationImpl();
        PLDependencies.setMessagingConfiguration(messagingConfiguration);
        // Without validation a duplicate ID only logs a warning and the later destination replaces
        // the earlier one.
        messagingConfiguration.validate = false;
        return messagingConfiguration;
    }

    /**
     * Returns the DestinationConfig for all registered destinations.
     */
    public DestinationConfig[] getDestinations() {
        // Array order follows HashMap iteration and is unspecified.
        return _destinations.values().toArray(new DestinationConfig[_destinations.size()]);
    }

    /**
     * Returns the DestinationConfig for the specified destination
     */
    public DestinationConfig getDestination(int destID) {
        return _destinations.get(StaticInt.get(destID));
    }

    /**
     * Parses the messaging config and collects all enabled destinations
     * by their destination ID.
     * <p>
     * After this method runs, getDestinations() and getDestination()
     * will return valid DestinationConfigs.
     */
    public void start() throws Exception {
        // A new map, so a repeated start() keeps nothing from the previous run.
        _destinations = new HashMap<Integer, DestinationConfig>();  // reinit for restartablity
        MessagingNode messaging = parseMessagingConfig();

        if (messaging != null) {
            List<DestinationNode> destinations = messaging.getDestinations();
            for (DestinationNode destination : destinations) {
                if (!destination.isDisabled()) {
                    int destID = destination.getDestID();

                    // Be sure that there are no duplicate DestID values in the configuration
                    Object existing = _destinations.put(StaticInt.get(destID), destination);


                    // Disabled destinations are skipped before this check, so a duplicate ID on a
                    // disabled destination is never reported.
                    if (existing != null) {
                        if (validate) {
                            throw new GWLifecycleException("Duplicate messaging destination ID " + destID + " found.");
                        }
                        LoggerCategory.MESSAGING.warn("Duplicate messaging destination ID " + destID + " found.");
                    }
                }
            }
        }
    }

    /**
     * Nothing to release; the parsed destinations stay until the next start().
     */
    public void stop() throws Exception {}

    private MessagingNode parseMessagingConfig() {

        File messagingConfigFile = PLConfigResourceKeys.MESSAGING_CONFIG_XML.getFile();
        PLLoggerCategory.CONFIG.info("Parsing " + messagingConfigFile);

        MessagingConfigNode messagingConfig = MessagingConfigParser.parseMessagingConfig(messagingConfigFile);
        return findMessaging(messagingConfig, InitTab.getInstance().getEnvironment());
    }

    /**
     * A block whose env equals the server env wins regardless of position. Otherwise the single
     * block without env is used. Two matching blocks or two blocks without env throw. With no
     * usable block, null is returned and start() registers no destinations.
     */
    private static MessagingNode findMessaging(MessagingConfigNode config, GWEnvironment gwEnv) {
        List<MessagingNode> messagings = config.getMessagings();
        boolean foundMessagingMatchingEnv = false;
        boolean foundMessagingWithNoEnv = false;
        String env = gwEnv.getEnv();
        MessagingNode retVal = null;

        if (messagings != null) {
            for (MessagingNode messaging : messagings) {
                String messagingEnv = messaging.getEnv();

                if (messagingEnv == null) {
                    // Can't have more than one without Environment specified.
                    // A block matching the env takes precedence over one without env.
                    if (foundMessagingWithNoEnv) {
                        // Thrown even when a block matching the env has already been found.
                        throw new RuntimeException("Multiple messaging blocks found in configuration without defined 'env' attribute");
                    } else if (! foundMessagingMatchingEnv) {
                        // Best guess
                        retVal = messaging;
                    }

                    // Flag so we don't see another without Environment specified.
                    foundMessagingWithNoEnv = true;
                } else if (messagingEnv.equals(env)) {
                    if (foundMessagingMatchingEnv) {
                        // Ambiguous result
                        throw new RuntimeException("Multiple messaging blocks found in configuration with 'env' attribute of '" + env + "'");
                    }

                    retVal = messaging;
                    foundMessagingMatchingEnv = true;
                }

                // Else ignore messaging block which does not match InitTab env.
            }
        }

        // Could still be null
        return retVal;
    }
}
