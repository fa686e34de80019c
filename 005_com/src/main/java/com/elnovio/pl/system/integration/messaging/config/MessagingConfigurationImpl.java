/*
 * Builds the runtime view of messaging destinations from the messaging XML file. reset parses the
 * file after property substitution and picks the messaging block through findMessaging. It then
 * merges destinations so that env-specific entries override defaults and a disabled env entry
 * removes an ID. Finally it publishes the destination map, the set of history-disabled IDs and a
 * rebuilt preprocessor configuration. Primary entity types per destination are computed lazily
 * from the published destinations on first lookup, and stop clears that cache. Plugin checks are a
 * separate call, validateMessagingPlugins, which reaches plugin instances through their proxy
 * handlers.
 */
package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.schema.DestinationNode;
import com.elnovio.pl.system.integration.messaging.schema.MessagingConfigNode;
import com.elnovio.pl.system.integration.messaging.schema.MessagingNode;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.ConfigFilter;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.util.XMLErrorUtil;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.plugin.messaging.MessageAfterSend;
import gw.plugin.messaging.MessageBeforeSend;
import gw.plugin.messaging.MessageRequest;
import gw.plugin.messaging.MessageTransport;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.XMLParseException;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The MessagingConfiguration implementation.
 */
public class MessagingConfigurationImpl implements MessagingConfiguration {

  /**
   * Destination ID to config; reset replaces the whole map instead of changing it in place, and
   * volatile lets readers see the new map.
   */
  private volatile Map<Integer, DestinationConfig> _destinations;
  /**
   * IDs whose destinations have history disabled; set by the private constructor or by reset when
   * a messaging block is found, and not set by the protected constructor.
   */
  private volatile Set<Integer> _historyDisabled;
  /**
   * Assigned by reset from the parsed file, where a null value makes requireNonNull throw
   * NullPointerException.
   */
  private volatile String _defaultServer = null;
  /**
   * Rebuilt at the end of each reset from this object's freshly published destinations.
   */
  private volatile PreprocessorConfiguration _preprocessorConfiguration;

  /**
   * Built once on first get from getDestinations. A primary entity name "Foo" resolves to type
   * "entity.Foo", and a null or empty name falls back to the messaging helper's default primary
   * object type.
   */
  private final LockingLazyVar<Map<Integer, IEntityType>> DEST_2_ENTITY = new LockingLazyVar<Map<Integer, IEntityType>>() {
    @Override
    protected Map<Integer, IEntityType> init() {
      Map<Integer, IEntityType> map = new HashMap<>();
      final IEntityType primaryObjectType = PLDependencies.getMessagingHelper().getDefaultPrimaryObjectType();
      for (DestinationConfig destConfig : getDestinations()) {
        String entityName = destConfig.getPrimaryEntity();
        //If no entity name is given, use the default primary object type.
        IEntityType type = primaryObjectType;
        if(entityName != null && entityName.length() > 0) {
          type = (IEntityType) TypeSystem.getByFullName("entity." + entityName);
        }

        // Unresolved types get no entry, so getPrimaryObjectType returns null for those IDs.
        if (type != null) {
          map.put(destConfig.getDestID(), type);
        }
      }
      return map;
    }
  };

  /**
   * @inheritDoc
   */
  @Override
  public final IEntityType getPrimaryObjectType(int destId) {
    // Each get() call goes through the lazy var, so the first lookup triggers the build; IDs that
    // are unknown or have no resolved type return null here.
    if(DEST_2_ENTITY.get().size() == 0 || !DEST_2_ENTITY.get().containsKey(destId) ) {
      return null;
    }

    IEntityType entityType = DEST_2_ENTITY.get().get(destId);

    if (entityType == null) throw new IllegalArgumentException("destination " + destId + " not found");

    return entityType;
  }

  @Override
  public boolean hasNoPrimaryObjectType(){
    // True when no destination resolved to an entity type, including when there are no
    // destinations at all.
    return DEST_2_ENTITY.get().size() == 0;
  }

  @Override
  public PreprocessorConfiguration getPreprocessorConfig() {
    return _preprocessorConfiguration;
  }

  /**
   * Starts with no destinations; lookups reflect the file only after start or reset has run.
   */
  protected MessagingConfigurationImpl() {
    _destinations = new HashMap<Integer, DestinationConfig>();
  }

  /**
   * Takes an already merged map and derives the history-disabled set from each destination's own
   * flag.
   */
  private MessagingConfigurationImpl(Map<Integer, DestinationConfig> dests) {
    _destinations = dests;
    _historyDisabled = new HashSet<>();
    for(Map.Entry<Integer, DestinationConfig> entry : dests.entrySet()) {
      if(entry.getValue().isHistoryDisabled()) {
        _historyDisabled.add(entry.getKey());
      }
    }
  }

  /**
   * Creates an empty configuration and registers it with PLDependencies without parsing anything.
   * The method is synchronized on the class, so concurrent calls register one at a time.
   */
  public static synchronized MessagingConfiguration init() {
    MessagingConfigurationImpl messagingConfiguration = new MessagingConfigurationImpl();
    PLDependencies.setMessagingConfiguration( messagingConfiguration );
    return messagingConfiguration;
  }

  public String getDefaultServer() {
    return _defaultServer;
  }

  /**
   * Returns all configured destinations.
   */
  public DestinationConfig[] getDestinations() {
    // Snapshot of the current map's values in HashMap iteration order, which need not follow
    // destination IDs.
    return _destinations.values().toArray( new DestinationConfig[ _destinations.size() ] );
  }

  /**
   * Returns the configuration for the destination with the given ID, if defined.
   */
  public DestinationConfig getDestination( int destID ) {
    return _destinations.get( destID );
  }

  public void start() throws Exception {
    reset();
  }

  /**
   * Parse failures become GWLifecycleException naming the config file's absolute path. Any
   * exception before the map is published leaves _destinations unchanged, though _defaultServer
   * may already hold the new value.
   */
  public void reset() throws GWLifecycleException {
    MessagingConfigNode messagingConfig;
    try {
      messagingConfig = parseMessagingConfig();
    }
    catch( XMLParseException e ) {
      throw new GWLifecycleException( "Unable to parse " + getConfigSource(), e );
    }

    GWEnvironment env = getEnvironment();

    // just configure things blissfully if substitution failure is ok,
    // and otherwise stop a missing substitution variable getting through to destination IDs etc.
    XMLErrorUtil.validateDoNotFailOnSubstitutionErrors( messagingConfig, getConfigSource());

    _defaultServer = Objects.requireNonNull(messagingConfig.getDefaultServer());
    final Map<Integer, DestinationConfig> dests = new HashMap<Integer, DestinationConfig>();

    // Null when no block applies; dests then stays empty and _historyDisabled keeps its earlier
    // value.
    final MessagingNode messaging = findMessaging(messagingConfig);

    //only procede if a messaging block exists
    if (messaging != null) {
      List<DestinationNode> destinations = messaging.getDestinations();

      for( DestinationNode destination : destinations ) {
        destination.validateParseable();

        final String destEnv = destination.getEnv();
        final Integer destID = destination.getDestID();

        if (destEnv == null) {
          //an element we do not care about, but we need to make sure its not taking place of an
          //environment specific value, so now we need to check the defaults.
          if (!destination.isDisabled()) {
            // Default entries yield to any ID already present. Example: env entry for ID 5, then
            // default for 5, gives the env entry. Two enabled defaults for 5 throw.
            if(dests.containsKey(destID)) {
              //get existing, we may have to throw.
              final DestinationConfig existing = dests.get(destID);
              if(existing != null && ( existing.getEnv() == null )) {
                throw new GWLifecycleException("Duplicate messaging destination (#" + destID + ") " +
                        "found in the default env." +
                        "  Existing '" + existing.getName() + "' attempting to add '" + destination.getName() + "'");
              }
              // An env-specific entry, or the null marker of a disabled env entry, already holds
              // this ID, so the default is dropped.
              continue;
            }

            //put it in
            dests.put( destID, destination );
          }
        } else {
          // Entries whose env does not match are ignored entirely, whether or not they are
          // disabled.
          if( env.matchesEnv( destEnv )) {
            if( !destination.isDisabled() ) {
              // put returns the replaced value. Replacing a default or a null marker is allowed,
              // but a second matching env entry for the same ID throws.
              final DestinationConfig existing = dests.put(destID, destination);
              if(existing != null && (existing.getEnv() != null)) {
                throw new GWLifecycleException("Duplicate messaging destination (ID " + destID + ") " +
                        "found in env " + env.getEnv() +
                        " existing '" + existing.getName() + "' env " + existing.getEnv() +
                        " attempting to add '" + destination.getName() + "' env " + destination.getEnv());
              }
            } else {
              //a disabled destination for this env removes any existing entry for the same ID;
              //mark it with null so it is taken out in the pass below.
              dests.put( destID, null );
            }
          }
        }
      }

      final Set<Integer> historyDisabled = new HashSet<>();
      // Runs after the loop because a later enabled env entry can still replace a null marker; the
      // surviving markers are removed here.
      Iterator<Map.Entry<Integer, DestinationConfig>> itr = dests.entrySet().iterator();
      //due to disables being used to force existing destinations to 'go away' we need to execute
      //on a pass after ensuring that its all valid.
      while(itr.hasNext()) {
        Map.Entry<Integer, DestinationConfig> entry = itr.next();
        //if the value for this key is null, the destination was disabled, so remove the entry
        if(entry.getValue() == null) {
          itr.remove();
        } else if(entry.getValue().isHistoryDisabled()) {
          historyDisabled.add(entry.getKey());
        }
      }
      _historyDisabled = historyDisabled;
    }
    // Published only after every entry passed the duplicate checks.
    _destinations = dests;

    try {
      // Reads this object's new destinations; on failure only the message is kept, and
      // _destinations has already been replaced.
      _preprocessorConfiguration = PreprocessorConfigurationImpl.buildPreprocessorConfig(this);
    } catch (PreprocessorConfigurationException e) {
      throw new GWLifecycleException(e.getMessage());
    }

  }

  protected GWEnvironment getEnvironment() {
    return PLDependencies.getEnvironment();
  }

  /**
   * Validate all configured messaging plugins.  For example, messagerequest plugins are expected to
   * implement MessageRequest interface.  This check is not performed at startup.
   */
  public void validateMessagingPlugins() throws GWLifecycleException {
    // Stops at the first failing plugin, wrapping any exception, including
    // MessagingConfigurationException, in GWLifecycleException.
    try {
      for (DestinationConfig config : _destinations.values()) {
        DistributedMessageProcessingConfig distributedMessageProcessingConfig =
            config.getDistributedMessageProcessingConfig();

        // The before-send plugin is checked only for destinations that have a distributed
        // processing config.
        if (distributedMessageProcessingConfig != null) {
          validateBeforeSendPlugin(distributedMessageProcessingConfig.getBeforeSendPlugin());
        }

        validateAfterSendPlugin(config.getAfterSendPlugin());
        validateRequestPlugin(config.getRequestPlugin());
        validateTransportPlugin(config.getTransportPlugin());
      }
    } catch (Exception e) {
      throw new GWLifecycleException(e.getMessage(), e);
    }
  }

  public boolean isHistoryDisabled(Integer destinationID) {
    return _historyDisabled.contains(destinationID);
  }

  protected void validateRequestPlugin(String pluginName) throws Exception {
    // StringUtils.isBlank treats null, empty and whitespace-only names as unset, so no check runs
    // for them; the three methods below follow the same rule.
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageRequest.class, pluginName);
    }
  }

  protected void validateTransportPlugin(String pluginName) throws Exception {
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageTransport.class, pluginName);
    }
  }

  protected void validateBeforeSendPlugin(String pluginName) throws Exception {
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageBeforeSend.class, pluginName);
    }
  }

  protected void validateAfterSendPlugin(String pluginName) throws Exception {
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageAfterSend.class, pluginName);
    }
  }

  /**
   * Passes when the underlying instance cannot be reached. Only a reachable instance that is not
   * of the interface type fails.
   */
  protected void validatePluginImplementsInterface(final Class<?> interfaze, final String pluginName) throws MessagingConfigurationException {
    final Object iPlugin = getPluginImpl(pluginName);
    if(iPlugin != null ) {
      final boolean isInstance = interfaze.isInstance(iPlugin);
      if (!isInstance) {
        throw new MessagingConfigurationException("Messaging plugin [" + pluginName + "] doesn't implement interface: " + interfaze.getSimpleName());
      }
    }
  }

  /**
   * Returns null for non-proxy plugins. For a proxy, it reflectively calls a no-arg
   * getUnderlyingInstance declared on the handler's own class. Any exception, such as an unknown
   * or null plugin or a missing method, also yields null.
   */
  private Object getPluginImpl(final String pluginName) {
    try {
      final Object plugin = PLDependencies.getPluginConfig().getPlugin(pluginName);

      if(!Proxy.isProxyClass(plugin.getClass())) {
        //not a proxy, can't reach it right now.
        return null;
      }

      Object handler = Proxy.getInvocationHandler(plugin);
      Method m = handler.getClass().getDeclaredMethod("getUnderlyingInstance");
      if(m == null) {
        return null;
      }


      // Allows the call when that method is not public.
      m.setAccessible(true);
      return m.invoke(handler);
    } catch(Exception e) {
      return null;
    }
  }

  public void stop() throws Exception {
    // Drops the cached destination-to-entity map.
    DEST_2_ENTITY.clear();
  }

  protected MessagingConfigNode parseMessagingConfig() {
    File messagingConfigFile = PLConfigResourceKeys.MESSAGING_CONFIG_XML.getFile();
    PLLoggerCategory.CONFIG.info( "Parsing " + messagingConfigFile );
    // External property values are substituted into the file first, and the parser reads the
    // substituted stream instead of the raw file.
    InputStream substitutedInputStream = ExternalPropertySubstitutorImpl.getInstance().substitute(
        messagingConfigFile, XmlPropertyFileSubstitutor.MESSAGING_XML_SUBSTITUTOR);

    return MessagingConfigParser.parseMessagingConfig(substitutedInputStream);
  }

  protected String getConfigSource() {
    return PLConfigResourceKeys.MESSAGING_CONFIG_XML.getFile().getAbsolutePath();
  }

  protected static MessagingNode findMessaging(final MessagingConfigNode config) {
      // Narrows the messaging blocks by env; the duplicate callback always throws, with a message
      // that separates a clash of default blocks from one in a named env.
      final List<MessagingNode> messagings = ConfigFilter.filterEnvSpecific(config.getMessagings(), messagingNode -> "messaging", newDup -> {
          if (newDup.getEnv() == null) {
              throw new RuntimeException("Multiple messaging blocks found in configuration without defined 'env' attribute");
          }
          throw new RuntimeException("Multiple messaging blocks found in configuration with 'env' attribute of '" + newDup.getEnv() + "'");
      });
      assert messagings.size() <= 1;
      if(messagings.isEmpty()) {
          return null;
      }
      return messagings.get(0);
  }
}
