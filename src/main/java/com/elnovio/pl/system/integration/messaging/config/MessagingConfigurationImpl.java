/*
 * Loads the messaging destination setup from the messaging XML file, after external property
 * substitution, and answers lookups by destination ID. reset parses and checks the file, keeps the
 * destinations that apply to the current environment through getAllDestinations, drops the
 * disabled ones, records which IDs have history disabled, and then builds the preprocessor
 * configuration from this object. The primary entity type for each destination is resolved lazily
 * on first use and cached until stop clears it. validateMessagingPlugins checks that each plugin
 * named for a destination running on this server implements the expected messaging interface.
 */
package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.schema.DestinationNode;
import com.elnovio.pl.system.integration.messaging.schema.MessagingConfigNode;
import com.elnovio.pl.system.integration.messaging.schema.MessagingNode;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.ConfigFilter;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.util.XMLErrorUtil;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.plugin.messaging.MessageAfterSend;
import gw.plugin.messaging.MessageBeforeSend;
import gw.plugin.messaging.MessageReply;
import gw.plugin.messaging.MessageRequest;
import gw.plugin.messaging.MessageTransport;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.XMLParseException;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class MessagingConfigurationImpl implements MessagingConfiguration {

  /**
   * Keyed by destination ID. After reset or the private constructor it holds no null values. It is
   * replaced as a whole rather than changed in place, so a reader holding the old map never sees a
   * partly built one.
   */
  private volatile Map<Integer, DestinationConfig> _destinations;
  /**
   * Stays null under the protected constructor until reset runs, so reset must come before
   * isHistoryDisabled.
   */
  private volatile Set<Integer> _historyDisabled;

  private volatile String _defaultServer = null;
  private volatile PreprocessorConfiguration _preprocessorConfiguration;

  /**
   * Built on first get from the destinations present at that moment. A destination whose primary
   * entity is "Contact" maps to the type named "entity.Contact". A blank or null entity name falls
   * back to the default primary object type. A destination whose type resolves to null gets no
   * entry.
   */
  private final LockingLazyVar<Map<Integer, IEntityType>> DEST_2_ENTITY = new LockingLazyVar<Map<Integer, IEntityType>>() {
    @Override
    protected Map<Integer, IEntityType> init() {
      Map<Integer, IEntityType> map = new HashMap<Integer, IEntityType>();
      IEntityType primaryObjectType = PLDependencies.getMessagingHelper().getDefaultPrimaryObjectType();
      for (DestinationConfig destConfig : getDestinations()) {
        String entityName = destConfig.getPrimaryEntity();
        IEntityType type = primaryObjectType;
        if (entityName != null && entityName.length() > 0) {
          type = (IEntityType) TypeSystem.getByFullName("entity." + entityName);
        }
        if (type != null) {
          map.put(destConfig.getDestID(), type);
        }
      }
      return map;
    }
  };

  @Override
  public final IEntityType getPrimaryObjectType(int destId) {
    // An ID with no entry, or an empty map, yields null rather than an exception.
    if ((DEST_2_ENTITY.get().size() != 0) && DEST_2_ENTITY.get().containsKey(destId)) {
      IEntityType entityType = DEST_2_ENTITY.get().get(destId);
      if (entityType == null) {
        throw new IllegalArgumentException("destination " + destId + " not found");
      } else {
        return entityType;
      }
    } else {
      // No mappings at all, or none for this destination: there is no primary object type
      return null;
    }
  }

  @Override
  public boolean hasNoPrimaryObjectType() {
    return DEST_2_ENTITY.get().size() == 0;
  }

  @Override
  public PreprocessorConfiguration getPreprocessorConfig() {
    return _preprocessorConfiguration;
  }

  /**
   * Used by init. It starts with an empty destination map, and the remaining state is left unset
   * until reset loads the file.
   */
  protected MessagingConfigurationImpl() {
    _destinations = new HashMap<Integer, DestinationConfig>();
  }

  /**
   * Used by the static parseMessagingConfig(InputStream). Null values mark destinations disabled
   * for this environment, and removeIf strips them from the caller's map itself. This path never
   * sets the default server or the preprocessor configuration.
   */
  private MessagingConfigurationImpl(Map<Integer, DestinationConfig> dests) {
    // drop destinations marked as disabled (null values)
    dests.values().removeIf(Objects::isNull);
    _destinations = dests;
    _historyDisabled = new HashSet<Integer>();
    for (Map.Entry<Integer, DestinationConfig> entry : dests.entrySet()) {
      if (entry.getValue().isHistoryDisabled()) {
        _historyDisabled.add(entry.getKey());
      }
    }
  }

  /**
   * Registers a fresh, unloaded instance with PLDependencies. start or reset must follow before
   * any destinations are visible.
   */
  public synchronized static MessagingConfiguration init() {
    MessagingConfigurationImpl messagingConfiguration = new MessagingConfigurationImpl();
    PLDependencies.setMessagingConfiguration(messagingConfiguration);
    return messagingConfiguration;
  }

  @Override
  public String getDefaultServer() {
    return _defaultServer;
  }

  @Override
  public DestinationConfig[] getDestinations() {
    // Returns a new array on each call, in HashMap iteration order rather than destination ID
    // order.
    return _destinations.values().toArray(new DestinationConfig[_destinations.size()]);
  }

  @Override
  public DestinationConfig getDestination(int destID) {
    return _destinations.get(destID);
  }

  @Override
  public void start() throws Exception {
    reset();
  }

  @Override
  public void reset() throws GWLifecycleException {
    MessagingConfigNode messagingConfig;
    try {
      messagingConfig = parseMessagingConfig();
    }
    catch (XMLParseException e) {
      throw new GWLifecycleException("Unable to parse " + getConfigSource(), e);
    }

    XMLErrorUtil.validateDoNotFailOnSubstitutionErrors(messagingConfig, getConfigSource());

    // Fails with a NullPointerException if the parsed file names no default server.
    _defaultServer = Objects.requireNonNull(messagingConfig.getDefaultServer());
    Map<Integer, DestinationConfig> destinations = getAllDestinations(messagingConfig, getEnvironment());
    Set<Integer> historyDisabled = new HashSet<>();
    // A null value means the destination is disabled for this environment. Removing through the
    // iterator avoids a ConcurrentModificationException while the loop also collects the
    // history-disabled IDs.
    Iterator<Map.Entry<Integer, DestinationConfig>> itr = destinations.entrySet().iterator();
    while (itr.hasNext()) {
      Map.Entry<Integer, DestinationConfig> entry = itr.next();
      if (entry.getValue() == null) {
        itr.remove();
        continue;
      }
      if (entry.getValue().isHistoryDisabled()) {
        historyDisabled.add(entry.getKey());
      }
    }
    // Both collections are built locally and then published. The two writes are separate, so for a
    // moment a reader can see the new destinations alongside the old history set.
    _destinations = destinations;
    _historyDisabled = historyDisabled;
    try {
      // Runs last because it is passed this object, which by now holds the new destinations. A
      // failure here keeps only the message of the original exception.
      _preprocessorConfiguration = PreprocessorConfigurationImpl.buildPreprocessorConfig(this);
    } catch (PreprocessorConfigurationException e) {
      throw new GWLifecycleException(e.getMessage());
    }
  }

  protected GWEnvironment getEnvironment() {
    return PLDependencies.getEnvironment();
  }

  @Override
  public void validateMessagingPlugins() throws GWLifecycleException {
    validateMessagingPluginConfigs(_destinations.values(), getDefaultServer(), PLDependencies.getEnvironment());
  }

  /**
   * For example, a destination with no server of its own and a default server of "batch" has all
   * its plugins checked on a server matching "batch". Independently, when the destination's
   * distributed-processing server matches, its before-send plugin is checked, or its request
   * plugin if no before-send plugin is set. The first failure of any kind stops the loop and is
   * wrapped in a GWLifecycleException.
   */
  protected static void validateMessagingPluginConfigs(Collection<DestinationConfig> values, String defaultServer, GWEnvironment env) throws GWLifecycleException {
    try {
      for (DestinationConfig config : values) {
        if (env.matches(config.getServer() == null ? defaultServer : config.getServer(), null)) {
          validateDestinationConfig(config);
        }
        DistributedMessageProcessingConfig distProcConfig = config.getDistributedMessageProcessingConfig();
        if (distProcConfig != null && distProcConfig.getServer() != null && env.matches(distProcConfig.getServer(), null)) {
          if (distProcConfig.getBeforeSendPlugin() != null) {
            validateBeforeSendPlugin(distProcConfig.getBeforeSendPlugin());
          }
          else {
            validateRequestPlugin(config.getRequestPlugin());
          }
        }
      }
    }
    catch (Exception e) {
      throw new GWLifecycleException(e.getMessage(), e);
    }
  }

  @Override
  public boolean isHistoryDisabled(Integer destinationID) {
    return _historyDisabled.contains(destinationID);
  }

  /**
   * Checks run in the order after-send, before-send, request, transport, then reply, and the first
   * mismatch throws.
   */
  protected static void validateDestinationConfig(DestinationConfig config) throws Exception {
    validateAfterSendPlugin(config.getAfterSendPlugin());

    DistributedMessageProcessingConfig distProcConfig = config.getDistributedMessageProcessingConfig();
    if (distProcConfig != null) {
      validateBeforeSendPlugin(distProcConfig.getBeforeSendPlugin());
    }

    validateRequestPlugin(config.getRequestPlugin());
    validateTransportPlugin(config.getTransportPlugin());
    validateReplyPlugin(config.getReplyPlugin());
  }

  /**
   * Null, empty and whitespace-only names are skipped, so an unset plugin passes.
   */
  protected static void validateRequestPlugin(String pluginName) throws Exception {
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageRequest.class, pluginName);
    }
  }

  protected static void validateReplyPlugin(String pluginName) throws Exception {
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageReply.class, pluginName);
    }
  }

  protected static void validateTransportPlugin(String pluginName) throws Exception {
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageTransport.class, pluginName);
    }
  }

  protected static void validateBeforeSendPlugin(String pluginName) throws Exception {
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageBeforeSend.class, pluginName);
    }
  }

  protected static void validateAfterSendPlugin(String pluginName) throws Exception {
    if (!StringUtils.isBlank(pluginName)) {
      validatePluginImplementsInterface(MessageAfterSend.class, pluginName);
    }
  }

  protected static void validatePluginImplementsInterface(Class<?> shouldImplement, String pluginName) throws MessagingConfigurationException {
    // isInstance is false for null, so a plugin that getPluginImpl could not resolve also fails
    // with the "doesn't implement" message.
    Object iPlugin = getPluginImpl(pluginName);
    boolean isInstance = shouldImplement.isInstance(iPlugin);
    if (!isInstance) {
      throw new MessagingConfigurationException("Messaging plugin [" + pluginName + "] doesn't implement interface: " + shouldImplement.getSimpleName());
    }
  }

  /**
   * A JDK dynamic proxy is unwrapped through its handler's declared getUnderlyingInstance method,
   * so the interface check sees the real implementation rather than the proxy's interfaces.
   */
  private static Object getPluginImpl(String pluginName) throws MessagingConfigurationException {
    try {
      Object plugin = PLDependencies.getPluginConfig().getPlugin(pluginName);
      if (!Proxy.isProxyClass(plugin.getClass())) {
        return plugin;
      }
      Object handler = Proxy.getInvocationHandler(plugin);
      // If the handler declares no such method, getDeclaredMethod throws. That exception lands in
      // the general catch below and yields null.
      Method m = handler.getClass().getDeclaredMethod("getUnderlyingInstance");
      if (m == null) {
        return null;
      }
      m.setAccessible(true);
      return m.invoke(handler);
    }
    catch (PluginException e) {
      // Only the message of the PluginException is carried over.
      throw new MessagingConfigurationException(e.getMessage());
    }
    catch (Exception e) {
      // Any other failure, including a reflection error, gives null, which the caller then reports
      // as a missing interface.
      return null;
    }
  }

  @Override
  public void stop() throws Exception {
    // Clearing the cache makes the next getPrimaryObjectType rebuild it from the destinations
    // present at that time.
    DEST_2_ENTITY.clear();
  }

  protected MessagingConfigNode parseMessagingConfig() {
    File messagingConfigFile = PLConfigResourceKeys.MESSAGING_CONFIG_XML.getFile();
    PLLoggerCategory.CONFIG.info("Parsing " + messagingConfigFile);
    // Property substitution is applied to the raw file before parsing, so the parser only sees
    // substituted values.
    InputStream substitutedInputStream = ExternalPropertySubstitutorImpl.getInstance().substitute(messagingConfigFile, XmlPropertyFileSubstitutor.MESSAGING_XML_SUBSTITUTOR);
    return MessagingConfigParser.parseMessagingConfig(substitutedInputStream);
  }

  protected String getConfigSource() {
    return PLConfigResourceKeys.MESSAGING_CONFIG_XML.getFile().getAbsolutePath();
  }

  /**
   * Unlike reset, this path skips validation and leaves the default server unset.
   */
  protected static MessagingConfiguration parseMessagingConfig(InputStream msgConfigFile) throws Exception {
    MessagingConfigNode messagingConfig = MessagingConfigParser.parseMessagingConfig(msgConfigFile);
    Map<Integer, DestinationConfig> destinations = getAllDestinations(messagingConfig, PLDependencies.getEnvironment());
    return new MessagingConfigurationImpl(destinations);
  }

  /**
   * Only the first messaging block is read, and filtering leaves at most one. An
   * environment-specific destination always wins over a default one with the same ID. Take ID 5
   * defined both as a default and for env "prod". Running in prod, if the default comes first it
   * is stored and then silently replaced. If the prod entry comes first, the later default is
   * skipped because the key already exists.
   */
  protected static Map<Integer, DestinationConfig> getAllDestinations(MessagingConfigNode messagingConfig, GWEnvironment env) throws GWLifecycleException {
    Map<Integer, DestinationConfig> destinations = new HashMap<Integer, DestinationConfig>();
    List<MessagingNode> messagingNodes = getMessagingNode(messagingConfig);
    if (!messagingNodes.isEmpty()) {
      for (DestinationNode destination : messagingNodes.get(0).getDestinations()) {
        destination.validateParseable();
        String destEnv = destination.getEnv();  // Get the env value for this destination
        Integer destID = destination.getDestID();
        // A disabled default destination is skipped outright. A second enabled default with the
        // same ID throws, unless the first entry was environment-specific or disabled, in which
        // case the default is simply ignored.
        if (destEnv == null) {  // If this is an default (non env-specific) destination, just add it the first time we encounter it
          if (!destination.isDisabled()) {
            if (!destinations.containsKey(destID)) {
              destinations.put(destID, destination);
            } else {
              DestinationConfig existing = destinations.get(destID);
              if ((existing != null) && (existing.getEnv() == null)) {
                throw new GWLifecycleException("Duplicate messaging destination (#" + destID + ") found in the default env.  Existing '" + existing.getName() + "' attempting to add '" + destination.getName() + "'");
              }
            }
          }
        } else {  // Handle env-specific destinations
          if (env.matchesEnv(destEnv)) {  // this env matches the destEnv for this destination
            if (!destination.isDisabled()) {
              // put returns the previous entry. The lookup throws only when that entry was also
              // environment-specific, meaning two matching env blocks define the same ID.
              DestinationConfig existing = destinations.put(destID, destination);
              if ((existing != null) && (existing.getEnv() != null)) {
                throw new GWLifecycleException("Duplicate messaging destination (ID " + destID + ") found in env " + env.getEnv() + " existing '" + existing.getName() + "' env " + existing.getEnv() + " attempting to add '" + destination.getName() + "' env " + destination.getEnv());
              }
            } else {
              // The null placeholder overrides any default destination with this ID, and later
              // callers strip it out.
              destinations.put(destID, null);  // mark this destID as disabled
            }
          }
        }
      }
    }
    return destinations;
  }

  /**
   * Returns the single messaging block left after env filtering, or null if none applies.
   */
  protected static MessagingNode findMessaging(MessagingConfigNode config) {
    List<MessagingNode> messagings = getMessagingNode(config);
    if (messagings.isEmpty()) {
      return null;
    }
    return messagings.get(0);
  }

  @NotNull
  private static List<MessagingNode> getMessagingNode(MessagingConfigNode config) {
    // The key function gives every block the same key "messaging", so all blocks compete for one
    // slot. The duplicate callback throws, naming the env of the second block found, or noting
    // that it has no env.
    List<MessagingNode> messagings = ConfigFilter.filterEnvSpecific(config.getMessagings(), messagingNode -> "messaging",
            newDup -> {
              if (newDup.getEnv() == null) {
                throw new RuntimeException("Multiple messaging blocks found in configuration without defined 'env' attribute");
              } else {
                throw new RuntimeException("Multiple messaging blocks found in configuration with 'env' attribute of '" + newDup.getEnv() + "'");
              }
            });
    assert messagings.size() <= 1;
    return messagings;
  }
}
