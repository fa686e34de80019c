/*
 * Holds a server's plugin configuration: the registered plugin interfaces, the plugin templates
 * parsed from the registry files, and the plugin definitions built from those templates when first
 * asked for. start reads the container config file to pick the poll interval and default server.
 * When verification is on, it then builds a definition for each local template and throws if any
 * errors were collected; stop clears every cache. Templates are read lazily: the cluster map
 * parses each file from the supplier, and the local map filters that with
 * ConfigFilter.shouldInclude. Interfaces must be registered before templates are parsed, because
 * mapping a plugin to an unknown interface throws.
 */
package com.elnovio.pl.system.integration.plugins;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutor;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.SubstitutionUtils;
import com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor;
import com.elnovio.pl.plugin.PluginConfigParser;
import com.elnovio.pl.plugin.schema.ParamNode;
import com.elnovio.pl.plugin.schema.PluginConfigNode;
import com.elnovio.pl.plugin.schema.PluginImplNodeBase;
import com.elnovio.pl.plugin.schema.PluginNode;
import com.elnovio.pl.plugin.schema.PluginSettingsNode;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.internal.EarlyLoadablePlugin;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.manager.ConfigFilter;
import com.elnovio.pl.system.server.config.manager.PluginTemplate;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.locale.DisplayKey;
import gw.api.startable.IStartablePlugin;
import gw.api.startable.StartablePluginState;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.exception.GWConfigurationException;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public class PluginConfigImpl implements PluginConfig {

  /**
   * Used both to list registry files and to strip file names when checking them against plugin
   * names, e.g. "Foo.gwp" gives "Foo".
   */
  public static final String PLUGIN_FILE_EXTENSION = ".gwp";

  /**
   * Default template source: every file in the plugin registry directory whose name ends with the
   * plugin extension.
   */
  private static final Supplier<Collection<File>> DEFAULT_PLUGIN_CONFIG_FILES_SUPPLIER =
          PluginConfigImpl::getPluginConfigFilesFromPluginRegistry;
  /**
   * Single key in loadPluginContainerConfig's map, so at most one matching settings entry can win.
   */
  private static final String PLUGIN_SETTINGS = "pluginSettings";

  private final PluginDefFactory _pluginDefFactory;
  private final Supplier<? extends Collection<File>> _pluginConfigFilesSupplier;

  /**
   * Definitions for plugins in the local map, keyed by plugin name; filled lazily through
   * addPluginTemplate and emptied by stop.
   */
  protected final ConcurrentHashMap<String, PluginDef> _pluginDefsByName =
      new ConcurrentHashMap<String, PluginDef>();
  /**
   * Definitions for plugins present in the cluster map but not locally, each wrapped in
   * PluginDefOtherServer; kept apart so local lookups never return them.
   */
  protected final ConcurrentHashMap<String, PluginDefOtherServer> _pluginDefsOtherServersByName =
      new ConcurrentHashMap<String, PluginDefOtherServer>();

  private final PluginInterfaceCollection _pluginInterfaces = new PluginInterfaceCollection();
  /**
   * Plugin name to interface short name as declared in its template; filled only when
   * registerPlugin adds a template to a map.
   */
  private final HashMap<String, String> _interfaceNameByPluginName = new HashMap<String, String>();

  /**
   * Every template that passes the cluster filter, parsed from all registry files on the first
   * get; clearing it makes the next access re-read the files.
   */
  private final LockingLazyVar<ImmutableMap<String, PluginTemplate>> _clusterPluginMap =
          new LockingLazyVar<ImmutableMap<String, PluginTemplate>>() {
    @Override
    protected ImmutableMap<String, PluginTemplate> init() {
      return populatePluginMap();
    }
  };

  private final LockingLazyVar<ImmutableMap<String, PluginTemplate>> _pluginMap =
      new LockingLazyVar<ImmutableMap<String, PluginTemplate>>() {
        @Override
        protected ImmutableMap<String, PluginTemplate> init() {
          // Maps.filterEntries returns a live view, so it is copied into an ImmutableMap holding
          // only the templates included on this server.
          final Map<String, PluginTemplate> pluginMap = Maps.filterEntries(_clusterPluginMap.get(),
                  entry -> ConfigFilter.shouldInclude(entry.getValue()));
          return ImmutableMap.copyOf(pluginMap);
        }
      };

  /**
   * When false, start builds no definitions, so implementation classes load only when a plugin is
   * first looked up.
   */
  private boolean _verifyPlugins = true;
  protected volatile boolean started = false;
  /**
   * Errors gathered during start and lazy parsing: schema problems, file name mismatches,
   * duplicates and load failures.
   */
  private final Errors _errors = new Errors();
  private int _pollInterval;
  private String _defaultServer;

  /**
   * Passing a null factory selects PluginDefFactoryImpl, and templates come from the plugin
   * registry directory.
   */
  protected PluginConfigImpl() {
    this(null, DEFAULT_PLUGIN_CONFIG_FILES_SUPPLIER);
  }

  /**
   * Package-private so a caller can inject a definition factory and a file supplier.
   */
  PluginConfigImpl(PluginDefFactory factory, Supplier<? extends Collection<File>> pluginConfigFilesSupplier) {
    _pluginDefFactory = (factory != null) ? factory : new PluginDefFactoryImpl();
    _pluginConfigFilesSupplier = pluginConfigFilesSupplier;
  }

  /**
   * Resolves the full name in the global module and registers it under its short class name, e.g.
   * "a.b.IFoo" as "IFoo"; the cast assumes the type is Java-backed.
   */
  protected void registerPluginInterface(final String interfaceName) {
    IType type = TypeSystem.getByFullNameIfValid(interfaceName, TypeSystem.getGlobalModule());
    if (type == null) {
      throw new RuntimeException("Invalid plugin interface: " + interfaceName);
    }
    registerPluginInterface(getInterfaceName(interfaceName), ((IJavaType) type).getBackingClassInfo());
  }

  protected void registerPluginInterface(final Class<? extends InternalPlugin> pluginInterface) {
    IType type = getPluginType(pluginInterface);
    registerPluginInterface(getInterfaceName(pluginInterface), ((IJavaType) type).getBackingClassInfo());
  }

  /**
   * The early-load flag lets getPluginTemplate read this plugin's single file before the full
   * template map is parsed.
   */
  protected void registerEarlyLoadablePluginInterface(final Class<? extends EarlyLoadablePlugin> pluginInterface) {
    IType type = getPluginType(pluginInterface);
    registerEarlyLoadablePluginInterface(getInterfaceName(pluginInterface), ((IJavaType) type).getBackingClassInfo());
  }

  private IType getPluginType(final Class<? extends InternalPlugin> pluginInterface) {
    IType type = TypeSystem.get(pluginInterface, TypeSystem.getGlobalModule());
    if (type == null) {
      throw new RuntimeException("Invalid plugin interface: " + pluginInterface.getName());
    }
    return type;
  }

  /**
   * Class-based interfaces are registered first, then the name-based ones.
   */
  protected void registerPluginInterfaces(final List<Class<? extends InternalPlugin>> pluginInterfaces,
                                          final List<String> pluginInterfaceNames) {
    for (Class<? extends InternalPlugin> cls : pluginInterfaces) {
      registerPluginInterface(cls);
    }
    for (String pluginInterfaceName : pluginInterfaceNames) {
      registerPluginInterface(pluginInterfaceName);
    }
  }

  void setVerifyPlugins(boolean verifyPlugins) {
    _verifyPlugins = verifyPlugins;
  }

  public void registerPluginInterface(final String name, final IJavaClassInfo pluginInterface) {
    _pluginInterfaces.register(name, pluginInterface);
  }

  private void registerEarlyLoadablePluginInterface(final String name, final IJavaClassInfo pluginInterface) {
    _pluginInterfaces.register(name, pluginInterface, true);
  }

  /**
   * A plugin named "MyFoo" whose template declares interface "IFoo" resolves to the class info
   * registered as "IFoo".
   */
  @Override
  public IJavaClassInfo getPluginInterface(final String name) {

    String interfaceName = _interfaceNameByPluginName.get(name);

    // Without a mapped interface name, the plugin name itself is used as the registered interface name.
    return getPluginInterfaceByRegisteredName(interfaceName == null ? name : interfaceName);
  }

  @Override
  public Set<String> getAllRegisteredPluginNames() {
    return _pluginInterfaces.names();
  }

  @Override
  public IJavaClassInfo getPluginInterfaceByRegisteredName(final String registeredInterfaceName) {
    return _pluginInterfaces.get(registeredInterfaceName);
  }

  /**
   * Strips the package, e.g. "com.x.IFoo" gives "IFoo", matching the key used when registering by
   * name.
   */
  public String getInterfaceName(final String pluginInterface) {
    return ClassUtils.getShortClassName(pluginInterface);
  }

  public String getInterfaceName(Class<? extends InternalPlugin> pluginInterface) {
    return ClassUtils.getShortClassName(pluginInterface);
  }

  @Override
  public String getInterfaceName(IJavaClassInfo pluginInterface) {
    return pluginInterface.getRelativeName();
  }

  /**
   * Errors go into a fresh Errors object, not the shared one, and are logged; any error makes this
   * call throw PluginException.
   */
  public PluginDef addPluginTemplate(final PluginTemplate pluginTemplate) {
    final Errors errors = new Errors();
    final PluginDef pluginDef = addPluginTemplate(pluginTemplate, errors);
    handleConfigurationErrors(errors);
    return pluginDef;
  }

  private void handleConfigurationErrors(final Errors errors) {
    errors.log();
    if (errors.hasErrors()) {
      throw new PluginException(DisplayKey.get("Java.PluginConfig.FatalErrors"));
    }
  }


  /**
   * The definition is stored even when disabled or when its implementation fails to load, but it
   * is returned only when enabled and loadable; a disabled plugin yields null with no error.
   */
  private PluginDef addPluginTemplate(final PluginTemplate pluginTemplate, final Errors errors) {
    IJavaClassInfo pluginInterface = getPluginInterface(pluginTemplate.getName());
    if (pluginInterface != null) {
      final PluginDef pluginDef = _pluginDefFactory.newPluginDef(
              pluginTemplate.getName(), pluginInterface, pluginTemplate);
      addPluginDef(pluginDef);
      if (pluginDef.isEnabled()) {
        try {
          // Forces the implementation type to load now, so a missing class becomes a collected
          // error instead of a failure at first use.
          pluginDef.getType();
          return pluginDef;
        } catch (Exception notFound) {
          errors.add(DisplayKey.get("Java.PluginConfig.CouldNotLoadImpl",
                  pluginDef.getName(), notFound.getMessage()));
        }
      }
    } else {
      errors.add(DisplayKey.get("Java.PluginConfig.NoPluginInterface", pluginTemplate.getName()));
    }
    return null;
  }

  @Override
  public void addPluginDef(final PluginDef pluginDef) {
    _pluginDefsByName.put(pluginDef.getName(), pluginDef);
  }

  @Override
  public PluginDef removePluginDef(final String pluginDefName) {
    return _pluginDefsByName.remove(pluginDefName);
  }

  /**
   * Throws PluginException instead of returning null when no definition can be found or built.
   */
  @Override
  public InternalPlugin getPlugin(final String name) {
    final PluginDef pluginDef = getPluginDef(name);
    if (pluginDef != null) {
      return pluginDef.getInternalPlugin();
    }
    throw new PluginException("No plugin registered for " + name);
  }

  @Override
  public <T extends InternalPlugin> T getPlugin(final Class<T> pluginInterface) {
    // Looks up by short class name, so the plugin must be named after its interface; cast throws
    // ClassCastException if the plugin has another type.
    return pluginInterface.cast(getPlugin(ClassUtils.getShortClassName(pluginInterface)));
  }

  /**
   * Scans the local startable plugins for an enabled one whose type name equals the class's
   * canonical name, and answers true only if that plugin reports the Started state.
   */
  @Override
  public boolean isStartablePluginStarted(final Class<? extends IStartablePlugin> pluginInterface) {
    if (pluginInterface == null) {
      return false;
    }
    List<PluginDef> pluginDefs = getStartablePlugins();
    for (PluginDef pd : pluginDefs) {
      if (pd.isEnabled()) {
        IType type = pd.getType();
        if (type != null) {
          String name = type.getName();
          if (name != null) {
            if (name.equals(pluginInterface.getCanonicalName())) {
              IStartablePlugin isp = (IStartablePlugin) pd.getInternalPlugin();
              if (isp != null && isp.getState() == StartablePluginState.Started) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Matches local templates whose declared interface equals the class's short name, building
   * missing definitions; disabled ones are left out, and a load failure throws from the public
   * addPluginTemplate.
   */
  @Override
  public List<PluginDef> getPlugins(final Class<? extends InternalPlugin> pluginInterface) {
    final List<PluginDef> pluginDefs = new ArrayList<PluginDef>();
    final String interfaceName = getInterfaceName(pluginInterface);
    for (PluginTemplate pluginTemplate : _pluginMap.get().values()) {
      if (interfaceName.equals(pluginTemplate.getInterface())) {
        PluginDef pluginDef = getPluginDef(pluginTemplate.getName());
        if (pluginDef == null) {
          pluginDef = addPluginTemplate(pluginTemplate);
        }
        if (pluginDef != null) {
          pluginDefs.add(pluginDef);
        }
      }
    }
    return pluginDefs;
  }

  @Override
  public List<PluginDef> getStartablePlugins() {
    Set<String> plugins = _pluginMap.get().keySet();
    return internalGetStartablePlugins(plugins, true);
  }

  @Override
  public List<PluginDef> getStartablePluginsForCluster() {
    Set<String> plugins = _clusterPluginMap.get().keySet();
    return internalGetStartablePlugins(plugins, false);
  }

  /**
   * The cluster variant uses getPluginDefForCluster, so other-server definitions are included; a
   * definition is kept when its internal interface is assignable to IStartablePlugin, and enabled
   * state is not checked.
   */
  private List<PluginDef> internalGetStartablePlugins(final Set<String> plugins, final boolean localOnly) {
    final List<PluginDef> pluginDefs = new ArrayList<PluginDef>();
    for (String name : plugins) {
      PluginDef pluginDef = localOnly ? getPluginDef(name) : getPluginDefForCluster(name);
      if (pluginDef != null) {
        if (JavaTypes.getSystemType(IStartablePlugin.class).getBackingClassInfo()
              .isAssignableFrom(pluginDef.getInternalInterface())) {
          pluginDefs.add(pluginDef);
        }
      }
    }
    return pluginDefs;
  }

  @Override
  public boolean isStartablePlugin(String name) {
    PluginDef pluginDef = getPluginDef(name);
    if (pluginDef != null && pluginDef.isEnabled()
            && (JavaTypes.getSystemType(IStartablePlugin.class).getBackingClassInfo()
                            .isAssignableFrom(pluginDef.getInternalInterface()))) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isPluginEnabled(final String name) {
    final PluginDef pluginDef = getPluginDef(name);
    return pluginDef != null && pluginDef.isEnabled();
  }

  @Override
  public boolean isPluginEnabled(final Class<? extends InternalPlugin> pluginInterface) {
    return isPluginEnabled(ClassUtils.getShortClassName(pluginInterface));
  }

  /**
   * On a miss, builds from the template (possibly early loaded) and rereads the map, so a disabled
   * plugin still returns its stored definition; a name with no template gives null.
   */
  @Override
  public PluginDef getPluginDef(String name) {
    PluginDef pluginDef = _pluginDefsByName.get(name);
    if (pluginDef == null) {
      PluginTemplate pluginTemplate = getPluginTemplate(name);
      if (pluginTemplate != null) {
        addPluginTemplate(pluginTemplate);
      }
      pluginDef = _pluginDefsByName.get(name);
    }
    return pluginDef;
  }

  @Override
  public PluginDef getPluginDef(final Class<? extends InternalPlugin> pluginInterface) {
    return getPluginDef(ClassUtils.getShortClassName(pluginInterface));
  }

  /**
   * Every local name goes through getPluginDef, so this call builds definitions for all local
   * plugins and can throw on the first failing one.
   */
  @Override
  public Collection<PluginDef> getPluginDefs() {
    List<PluginDef> defs = new ArrayList<>();
    Set<String> names = _pluginMap.get().keySet();
    for(String name : names){
      PluginDef pluginDef = getPluginDef(name);
      if (pluginDef != null) {
        defs.add(pluginDef);
      }
    }
    return defs;
  }

  /**
   * Local definitions take precedence; the cluster map is consulted only for plugins not
   * configured on this server.
   */
  @Override
  public PluginDef getPluginDefForCluster(final String name) {
    PluginDef pluginDef = getPluginDef(name);
    if (pluginDef == null) {
      PluginTemplate configFile = _clusterPluginMap.get().get(name);
      if (configFile != null) {
        pluginDef = getOrCreatePluginForOtherServer(configFile);
      }
    }
    return pluginDef;
  }

  /**
   * Cached per name; when no interface is mapped, null is returned and nothing is cached, so a
   * later call tries again; the implementation type is not loaded here.
   */
  private PluginDef getOrCreatePluginForOtherServer(final PluginTemplate configFile) {
    final String name = configFile.getName();
    PluginDef pluginDef = _pluginDefsOtherServersByName.get(name);
    if (pluginDef == null) {
      final IJavaClassInfo pluginInterface = getPluginInterface(name);

      if (pluginInterface != null) {
        final PluginDefOtherServer pluginDefOtherServer = new PluginDefOtherServer(
                _pluginDefFactory.newPluginDef(name, pluginInterface, configFile));
        pluginDef = pluginDefOtherServer;
        _pluginDefsOtherServersByName.put(name, pluginDefOtherServer);
      }
    }
    return pluginDef;
  }

  @Override
  public Collection<PluginTemplate> getPluginTemplates() {
    final Map<String, PluginTemplate> pluginMap = _pluginMap.get();
    return pluginMap.values();
  }

  @Override
  public String getDefaultServer() {
    return _defaultServer;
  }

  @Override
  public int getPollInterval() {
    return _pollInterval;
  }

  /**
   * A second start first clears all state. Settings load before definitions, errors are checked
   * last, and started turns true only if nothing threw.
   */
  @Override
  public void start() throws Exception {
    if (started) {
      stop();
    }
    loadPluginContainerConfig();
    if (_verifyPlugins) {
      populatePluginDefs();
    }
    handleConfigurationErrors(_errors);

    started = true;
  }

  @Override
  public void stop() throws Exception {
    started = false;
    clearData();
  }

  /**
   * Clearing the lazy maps makes the next access re-parse the registry files; interface
   * registrations in _pluginInterfaces are kept.
   */
  private void clearData() {
    _pluginDefsByName.clear();
    _pluginDefsOtherServersByName.clear();
    _pluginMap.clear();
    _clusterPluginMap.clear();
    _interfaceNameByPluginName.clear();
    _errors.clear();
  }

  /**
   * The early path applies only while the local map is unloaded and the name is registered as
   * early loadable; otherwise get parses every registry file.
   */
  protected final PluginTemplate getPluginTemplate(final String name) {
    if (!_pluginMap.isLoaded() && _pluginInterfaces.allowEarlyLoad(name)) {
      return earlyLoadTemplate(name);
    }
    return _pluginMap.get().get(name);
  }

  // Loads the template of a single plugin from its registry file before the full plugin map is loaded.
  // No external property substitution is applied to early loaded plugins.
  private PluginTemplate earlyLoadTemplate(final String name) {
    // The file must be named after the plugin, e.g. plugin "Foo" reads "Foo.gwp".
    final File templateFile = PLConfigResourceKeys.PLUGIN_REGISTRY_DIR
            .getDir()
            .getFile(name + PLUGIN_FILE_EXTENSION);
    if (templateFile != null && templateFile.exists()) {
      if (SubstitutionUtils.substitutionCharactersPresent(templateFile)) {
        ExternalPropertySubstitutor.LOG.info("Substitution characters are found in early loadable plugin "
              + templateFile.getAbsolutePath()
              + ". No substitution by external substitutor is available, placeholders will be left unchanged.");
      }
      PluginNode plugin = PluginNodeParser.parsePlugin(templateFile, _errors.getSchemaValidationResults());

      // A name mismatch is recorded but parsing continues; handleConfigurationErrors below then
      // throws.
      if (!name.equals(plugin.getName())) {
        _errors.add(DisplayKey.get("Java.PluginConfig.PluginFileNameIncorrect", templateFile, plugin.getName()));
      }
      // Nothing here is cached, so each call reparses the file; only the requested name is taken
      // from the locally filtered view.
      final HashMap<String, PluginTemplate> clusterPluginMap = new HashMap<String, PluginTemplate>();
      for (final PluginImplNodeBase pluginImpl : plugin.getPluginImpls()) {
        registerPlugin(pluginImpl, clusterPluginMap, plugin);
      }
      final Map<String, PluginTemplate> localPluginMap = Maps.filterEntries(clusterPluginMap, entry -> ConfigFilter.shouldInclude(entry.getValue()));
      // Throws on any error in the shared _errors, including ones gathered before this file was
      // read.
      handleConfigurationErrors(_errors);
      return localPluginMap.get(name);
    }
    return null;
  }

  /**
   * Each file passes through the external property substitutor before parsing, unlike
   * earlyLoadTemplate; errors accumulate without stopping the loop and surface at the end of
   * start.
   */
  protected ImmutableMap<String, PluginTemplate> populatePluginMap() {
    final HashMap<String, PluginTemplate> pluginMap = new HashMap<String, PluginTemplate>();
    for (File file : _pluginConfigFilesSupplier.get()) {
      final InputStream substitutedStream = ExternalPropertySubstitutorImpl.getInstance().substitute(file, XmlPropertyFileSubstitutor.PLUGIN_XML_SUBSTITUTOR);
      PluginNode plugin = PluginNodeParser.parsePlugin(substitutedStream, _errors.getSchemaValidationResults());
      if (!fileNameMatchesPluginName(file, plugin)) {
        _errors.add(DisplayKey.get("Java.PluginConfig.PluginFileNameIncorrect", file, plugin.getName()));
      }

      for (final PluginImplNodeBase pluginImpl : plugin.getPluginImpls()) {
        registerPlugin(pluginImpl, pluginMap, plugin);
      }
    }
    return ImmutableMap.copyOf(pluginMap);
  }

  /**
   * Drops the extension length from the file name, e.g. "Foo.gwp" matches plugin "Foo".
   */
  private boolean fileNameMatchesPluginName(File file, PluginNode plugin) {
    final String fileName = file.getName();
    return fileName.substring(0, fileName.length() - PLUGIN_FILE_EXTENSION.length()).equals(plugin.getName());
  }

  /**
   * Without the config file an empty PluginConfigNode is used, so no settings entry matches.
   */
  private void loadPluginContainerConfig() {
    final File pluginConfigFile = PLConfigResourceKeys.PLUGIN_CONFIG_XML.getFile();
    PLLoggerCategory.PLUGIN_MGR.info(
            "Plugin configuration loaded from " + pluginConfigFile.getAbsolutePath());
    final PluginConfigNode pluginConfig = pluginConfigFile.exists() ? parsePluginConfig(pluginConfigFile) : new PluginConfigNode();

    // Choose the correct entries to use based on the server and env values
    final GWEnvironment gwEnv = PLDependencies.getEnvironment();
    Map<String, PluginSettingsNode> settingsEntries = new HashMap<>();
    // Only entries matching the current server and env are considered; the first real conflict
    // throws at once.
    for (PluginSettingsNode settings : pluginConfig.getPluginSettings()) {
      if (gwEnv.matches(settings.getServer(), settings.getEnv())) {
        PluginSettingsNode oldSettings = supercedeEntry(settingsEntries, PLUGIN_SETTINGS, settings);
        if (oldSettings != null) {
          throw new GWConfigurationException(DisplayKey.get("Java.PluginConfig.ConflictingSettings",
                  settingsDescriptor(settings), settingsDescriptor(oldSettings)));
        }
      }
    }

    PluginSettingsNode activeSettings = settingsEntries.get(PLUGIN_SETTINGS);
    if (activeSettings == null) {
      // Only the config tool may run without a matching settings entry; it falls back to default settings.
      if (!InitTab.getInstance().isConfigToolMain()) {
        final String env = gwEnv.getEnv();
        throw new GWConfigurationException(DisplayKey.get("Java.PluginConfig.NoSettings", env));
      } else {
        activeSettings = new PluginSettingsNode();
      }
    }

    // With no poll interval configured, one lease renewal unit converted to seconds is used.
    Integer pollInterval = activeSettings.getPollInterval();
    _pollInterval = (pollInterval != null) ? pollInterval : (int) LeaseMgr.RENEWAL_UNITS.toSeconds(1);
    _defaultServer = activeSettings.getDefaultServer();
  }

  /**
   * @param map   the settings entries chosen so far.
   * @param key   the current key.
   * @param value the new entry to put in the map.
   * @return the existing entry if it conflicts with the new one, {@code null} otherwise.
   */
  private PluginSettingsNode supercedeEntry(final Map<String, PluginSettingsNode> map, final String key, final PluginSettingsNode value) {
    PluginSettingsNode oldValue = map.get(key);
    // An entry with an env beats one without, whatever their order. Between two entries without
    // env, the first is kept silently. Once an entry with an env is stored, a later matching entry
    // without env is ignored, and one with an env is returned as a conflict; the map is left unchanged.
    if (oldValue == null || (StringUtils.isEmpty(oldValue.getEnv()) && !StringUtils.isEmpty(value.getEnv()))) {
      map.put(key, value);
      oldValue = null;
    } else if (StringUtils.isEmpty(oldValue.getEnv()) || StringUtils.isEmpty(value.getEnv())) {
      oldValue = null;
    }

    return oldValue;
  }

  private String settingsDescriptor(final PluginSettingsNode node) {
    return (node.getEnv() != null) ?
            String.format("pluginSettings[server=\"%s\", env=\"%s\"]", node.getServer(), node.getEnv()) :
            String.format("pluginSettings[server=\"%s\"]", node.getServer());
  }

  @VisibleForTesting
  protected void registerPlugin(PluginTemplate pluginTemplate, Map<String, PluginTemplate> pluginMap,
                                PluginNode pluginNode) {
    // Templates excluded for the cluster never enter the map and are never mapped to an interface.
    if (!ConfigFilter.clusterShouldInclude(pluginTemplate)) {
      return;
    }
    PluginNodeParser.validate(pluginNode, _errors.getSchemaValidationResults());
    String pluginName = pluginTemplate.getName();
    PluginTemplate oldPluginTemplate = pluginMap.get(pluginName);

    // No prior entry gives ADD; both included lets compareEntries decide; prior included and new
    // excluded gives IGNORE; prior excluded and new included gives ADD, replacing it; both
    // excluded gives IGNORE.
    ConfigFilter.Result result;
    if (oldPluginTemplate == null) {
      result = ConfigFilter.Result.ADD;
    } else if (ConfigFilter.shouldInclude(oldPluginTemplate)) {
      if (ConfigFilter.shouldInclude(pluginTemplate)) {
        result = ConfigFilter.compareEntries(pluginTemplate, oldPluginTemplate);
      } else {
        result = ConfigFilter.Result.IGNORE;
      }
    } else {
      if (ConfigFilter.shouldInclude(pluginTemplate)) {
        result = ConfigFilter.Result.ADD;
      } else {
        result = ConfigFilter.Result.IGNORE;
      }
    }

    if (result == ConfigFilter.Result.DUPLICATE) {
      _errors.add("Duplicate plugin name found " + pluginName);
    } else if (result == ConfigFilter.Result.ADD) {
      // Environment-specific params are filtered by name before the template is stored.
      pluginTemplate.setParams(ConfigFilter.filterEnvSpecific(pluginTemplate.getParams(), ParamNode::getName));

      pluginMap.put(pluginName, pluginTemplate);
      String interfaceName = pluginTemplate.getInterface();
      // Throws IllegalArgumentException for an unregistered interface; it is not collected in
      // _errors and escapes the map's lazy init.
      mapPluginNameToInterface(pluginName, interfaceName);
    }
  }

  @VisibleForTesting
  boolean hasErrors() {
    return _errors.hasErrors();
  }

  private void mapPluginNameToInterface(String pluginName, String interfaceName) {
    if (_pluginInterfaces.get(interfaceName) == null) {
      throw new IllegalArgumentException(DisplayKey.get("Java.PluginConfig.InterfaceNotRegistered", interfaceName));
    }
    _interfaceNameByPluginName.put(pluginName, interfaceName);
  }

  /**
   * Uses the shared _errors, so every template's failure is collected before start checks them
   * together.
   */
  private void populatePluginDefs() {
    for (PluginTemplate pluginTemplate : _pluginMap.get().values()) {
      addPluginTemplate(pluginTemplate, _errors);
    }
  }

  private PluginConfigNode parsePluginConfig(File file) {
    return PluginConfigParser.parsePluginConfig(file, _errors.getSchemaValidationResults());
  }

  private static Collection<File> getPluginConfigFilesFromPluginRegistry() {
    final ArrayList<File> pluginConfigFiles = new ArrayList<File>();
    PLConfigResourceKeys.PLUGIN_REGISTRY_DIR.getDir().eachFileWithSuffix(pluginConfigFiles::add, PLUGIN_FILE_EXTENSION);
    return pluginConfigFiles;
  }

  /**
   * A message list plus the schema validation results handed to the parsers; both feed log and
   * hasErrors.
   */
  static class Errors {
    private final ArrayList<String> _errors = new ArrayList<String>();
    private SchemaValidationResults _schemaValidationResults = new SchemaValidationResults();

    SchemaValidationResults getSchemaValidationResults() {
      return _schemaValidationResults;
    }

    void add(final String error) {
      _errors.add(error);
    }

    void log() {
      Logger logger = PLLoggerCategory.SERVER_RUNLEVEL;
      _errors.forEach(logger::error);
      if (_schemaValidationResults.hasErrors() || _schemaValidationResults.hasWarnings()) {
        _schemaValidationResults.logResults(logger, DisplayKey.get("Java.PluginConfig.PluginFiles"));
      }
    }

    boolean hasErrors() {
      // Schema warnings alone do not count as errors; log only reports them.
      return (_errors.size() > 0) || _schemaValidationResults.hasErrors();
    }

    /**
     * Replaces the results object so a restart begins with no schema errors or warnings.
     */
    void clear() {
      _errors.clear();
      _schemaValidationResults = new SchemaValidationResults();
    }
  }
}
