/*
 * Keeps the server's plugin registry. Interfaces are registered first, by short class name. Then
 * start() reads every .xml file in the plugin registry directory into templates, reads plugin
 * container entries from the plugin config file, and, when verification is on, builds a PluginDef
 * for each template. Lookups build a missing definition from its template on demand. Problems are
 * collected in an Errors object, logged together, and raised as one PluginException. stop() clears
 * all loaded state but keeps interface registrations.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.plugin.PluginConfigParser;
import com.elnovio.pl.plugin.schema.ParamNode;
import com.elnovio.pl.plugin.schema.PluginConfigNode;
import com.elnovio.pl.plugin.schema.PluginContainerNode;
import com.elnovio.pl.plugin.schema.PluginContainerRegistryNode;
import com.elnovio.pl.plugin.schema.PluginImplNodeBase;
import com.elnovio.pl.plugin.schema.PluginNode;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.ConfigFilter;
import com.elnovio.pl.system.server.config.manager.PluginTemplate;

import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ClassUtils;

public class PluginConfigImpl implements PluginConfig
{
  private PluginDefFactory _pluginDefFactory;
  /**
   * Built definitions keyed by plugin name; a concurrent map, filled at start or on first lookup
   * and emptied by start() and stop().
   */
  private ConcurrentHashMap<String, PluginDef> _pluginDefsByName = new ConcurrentHashMap<String, PluginDef>();
  /**
   * Registered interfaces by name; clearPluginMaps leaves this map alone, so registrations outlive
   * stop() and a later start().
   */
  private HashMap<String, Class<? extends InternalPlugin>> _pluginInterfaceByRegisteredName = new HashMap<String, Class<? extends InternalPlugin>>();
  /**
   * Plugin name to the interface name given in its XML, recorded only for templates that
   * ConfigFilter actually added.
   */
  private HashMap<String, String> _interfaceNameByPluginName = new HashMap<String, String>();
  /**
   * Templates parsed from the plugin registry files, keyed by plugin name; it is the source for
   * lazy definition building.
   */
  private HashMap<String, PluginTemplate> _pluginMap = new HashMap<String, PluginTemplate>();
  /**
   * Plugin containers keyed by their plugindir value, filled from the plugin config file.
   */
  private HashMap<String, PluginContainerNode> _pluginContainerMap = new HashMap<String, PluginContainerNode>();
  private boolean _verifyPlugins;

  protected PluginConfigImpl()
  {
    // The anonymous map reads _pluginContainerMap at call time, so containers registered later by
    // start() are visible to the factory.
    init(new PluginDefFactoryImpl(new PluginConfigMap()
    {
      @Override
      public PluginContainerNode getPluginContainer(String pluginDirName)
      {
        return _pluginContainerMap.get(pluginDirName);
      }
    }));
  }

  PluginConfigImpl(PluginDefFactory factory)
  {
    init(factory);
  }


  private void init(PluginDefFactory factory)
  {
    _pluginDefFactory = factory;
    // Verification defaults to on; with setVerifyPlugins(false), start() builds no definitions and
    // each one is built on first lookup.
    _verifyPlugins = true;    
  }

  protected void registerPluginInterface(Class<? extends InternalPlugin> pluginInterface)
  {
    registerPluginInterface(getInterfaceName(pluginInterface), pluginInterface);
  }
  
  void setVerifyPlugins(boolean verifyPlugins)
  {
    _verifyPlugins = verifyPlugins;
  }
  
  public void registerPluginInterface(String name, Class<? extends InternalPlugin> pluginInterface)
  {
    _pluginInterfaceByRegisteredName.put(name, pluginInterface);
  }

  /**
   * For a plugin whose XML names interface "IFoo", this returns the class registered as "IFoo"; a
   * name with no XML mapping is itself used as the registered interface name.
   */
  public Class<? extends InternalPlugin> getPluginInterface(String pluginName)
  {
    // Determine if there is a Plugin XML file which specifies the registered interface by this name
    String interfaceName = _interfaceNameByPluginName.get(pluginName);

    // If not, use the given name (as the interface name), and return the registered plugin interface
    return _pluginInterfaceByRegisteredName.get(interfaceName == null ? pluginName : interfaceName);
  }

  public Set<String> getAllRegisteredPluginNames() {
    return Collections.unmodifiableSet(_pluginInterfaceByRegisteredName.keySet());
  }
  
  public Class<? extends InternalPlugin> getPluginInterfaceByRegisteredName(String registeredInterfaceName) {
    return _pluginInterfaceByRegisteredName.get(registeredInterfaceName);
  }

  /**
   * Commons-lang drops the package and turns '$' into '.', so a nested interface is registered as
   * "Outer.Inner".
   */
  public String getInterfaceName(Class<? extends InternalPlugin> pluginInterface)
  {
    return ClassUtils.getShortClassName(pluginInterface);
  }

  /**
   * Unlike the start-up path, the errors from this one template are reported and thrown at once.
   */
  public void addPluginTemplate(PluginTemplate pluginTemplate)
  {
    Errors errors = new Errors();
    addPluginTemplate(pluginTemplate, errors);
    handleConfigurationErrors(errors);
  }

  private void handleConfigurationErrors(Errors errors)
  {
    errors.log();
    if (errors.hasErrors())
    {
      throw new PluginException("Fatal configuration errors:  see log messages for details");
    }
  }
  /**
   * Definitions are stored before they are checked, so an enabled plugin whose type fails to load
   * stays registered while its error is recorded.
   */
  private void addPluginTemplate(PluginTemplate pluginTemplate, Errors errors)
  {
    Class<? extends InternalPlugin> pluginInterface = getPluginInterface(pluginTemplate.getName());
    if (pluginInterface == null)
    {
      errors.add("No plugin interface registered for " + pluginTemplate.getName());
    }
    else
    {
      PluginDef pluginDef = _pluginDefFactory.newPluginDef(pluginTemplate.getName(), pluginInterface, pluginTemplate);
      addPluginDef(pluginDef);
      if (pluginDef.isEnabled())
      {
        try {
          // The result is discarded; the call only forces the implementation type to load so a
          // missing class shows up now rather than on first use.
          pluginDef.getType();
        } catch(Exception notFound) {
          errors.add("Could not load implementation type for " + pluginDef.getName() + ": " + notFound.getMessage());            
        }
      }
    }
  }

  public void addPluginDef(PluginDef pluginDef)
  {
    _pluginDefsByName.put(pluginDef.getName(), pluginDef);
  }

  public void removePluginDef(String pluginDefName)
  {
    _pluginDefsByName.remove(pluginDefName);
  }

  /**
   * Goes through getPluginDef, so the first request may build the definition from its template;
   * only a name with no template and no stored definition throws.
   */
  public InternalPlugin getPlugin(String pluginName)
  {
    PluginDef pluginDef = getPluginDef(pluginName);
    if (pluginDef == null)
    {
      throw new PluginException("No plugin registered for " + pluginName);
    }

    return pluginDef.getInternalPlugin();
  }

  /**
   * The short class name is used as the plugin name; cast throws ClassCastException if the plugin
   * found is not of that interface.
   */
  public <T extends InternalPlugin> T getPlugin(Class<T> pluginInterface)
  {
    return pluginInterface.cast(getPlugin(ClassUtils.getShortClassName(pluginInterface)));
  }

  /**
   * Return all plugins for the given interface
   *
   * @param pluginInterface - Plugin Interface class
   * @return List of all applicable PluginDef objects
   */
  public List<PluginDef> getPlugins(Class<? extends InternalPlugin> pluginInterface)
  {
    List<PluginDef> pluginDefs = new ArrayList<PluginDef>();
    String interfaceName = getInterfaceName(pluginInterface);

    for (PluginTemplate pluginTemplate : _pluginMap.values())
    {
      // Can't do a Class comparison here since the interface may not have been registered
      // when a PluginTemplate was created and an interface name (String) was stored instead.
      if (interfaceName.equals(pluginTemplate.getInterface()))
      {
        PluginDef pluginDef = getPluginDef(pluginTemplate.getName());
        if (pluginDef == null)
        {
          addPluginTemplate(pluginTemplate);
        }
        pluginDefs.add(pluginDef);
      }
    }

    return pluginDefs;
  }

  /**
   * Returns false for unknown names instead of throwing, but it may build the definition as a side
   * effect.
   */
  public boolean isPluginEnabled(String pluginName)
  {
    PluginDef pd = getPluginDef(pluginName);
 
    return pd != null && pd.isEnabled();
  }

  public boolean isPluginEnabled(Class<? extends InternalPlugin> pluginInterface)
  {
    return isPluginEnabled(ClassUtils.getShortClassName(pluginInterface));
  }

  /**
   * Checks the built map first, then falls back to the template. Building uses the public
   * addPluginTemplate, so an unregistered interface or an unloadable enabled type throws
   * PluginException from here. It returns null only when no template exists.
   */
  public PluginDef getPluginDef(String pluginName)
  {
    PluginDef pluginDef = _pluginDefsByName.get(pluginName);
    if (pluginDef == null)
    {
      // We might be asking for a plugin that hasn't been created yet.
      PluginTemplate pluginTemplate = getPluginTemplate(pluginName);
      if (pluginTemplate != null)
      {
        addPluginTemplate(pluginTemplate);
      }

      pluginDef = _pluginDefsByName.get(pluginName);
    }
    return pluginDef;
  }

  public PluginDef getPluginDef(Class<? extends InternalPlugin> pluginInterface)
  {
    return getPluginDef(ClassUtils.getShortClassName(pluginInterface));
  }

  /**
   * Walks the template names rather than _pluginDefsByName, so definitions added directly through
   * addPluginDef without a template are not returned, and definitions not yet built are built
   * here.
   */
  public Collection getPluginDefs()
  {
    List<PluginDef> defs = new ArrayList<PluginDef>();
    Set<String> names = _pluginMap.keySet();
    for(String name : names)
    {
      PluginDef pluginDef = getPluginDef(name);
      if (pluginDef != null)
      {
        defs.add(pluginDef);
      }
    }
    return defs;
  }

  /**
   * Clearing first keeps a restart from seeing stale entries. Templates are read before
   * containers, and containers before definitions, so containers are in place when definitions are
   * built.
   */
  public void start() throws Exception
  {
    clearPluginMaps();
    Errors errors = new Errors();
    populatePluginMap(errors);
    populatePluginContainerMap(errors);
    if (_verifyPlugins)
    {
      populatePluginDefs(errors);
    }
    // Errors from every phase are logged together before any exception is thrown.
    handleConfigurationErrors(errors);
  }

  public void stop() throws Exception
  {
    clearPluginMaps();
  }

  /**
   * _pluginInterfaceByRegisteredName is deliberately left out.
   */
  private void clearPluginMaps()
  {
    _pluginDefsByName.clear();
    _pluginMap.clear();
    _pluginContainerMap.clear();
    _interfaceNameByPluginName.clear();
  }

  protected final PluginTemplate getPluginTemplate(String pluginName)
  {
    return _pluginMap.get(pluginName);
  }

  /**
   * Schema problems go into the shared validation results; mismatched names and duplicates are
   * added as errors. Each implementation node in a file becomes its own template.
   */
  private void populatePluginMap(final Errors errors)
  {
    PLConfigResourceKeys.PLUGIN_REGISTRY_DIR.getDir().eachFileWithSuffix(new FileBlock() {
      public void run(File file) {
        PluginNode plugin = PluginNodeParser.parsePlugin(file, errors.getSchemaValidationResults());

        // For example, "Foo.xml" must contain a plugin named "Foo". The mismatch is recorded, but
        // the file's implementations are still registered.
        if ( ! fileNameMatchesPluginName(file, plugin))
        {
          errors.add("Plugin file name " + file + " does not match plugin name (" + plugin.getName() + ")");
        }
    
        for (PluginImplNodeBase impl : plugin.getPluginImpls())
        {
          PluginTemplate pluginTemplate = ConfigFilter.getPluginTemplate(impl);
          registerPlugin(pluginTemplate, errors);
        }
      }
    }, ".xml");
  }

  private boolean fileNameMatchesPluginName(File file, PluginNode plugin)
  {
    String fileName = file.getName();
    // Dropping the last four characters removes ".xml"; this depends on populatePluginMap passing
    // that suffix to eachFileWithSuffix.
    return fileName.substring(0, fileName.length() - 4).equals(plugin.getName());
  }
  
  private void populatePluginContainerMap(Errors errors)
  {
    File pluginConfigFile = PLConfigResourceKeys.PLUGIN_CONFIG_XML.getFile();
    // With no config file, an empty node yields no container registry, so no containers are
    // registered.
    PluginConfigNode pluginConfig = pluginConfigFile.exists() ?  parsePluginConfig(pluginConfigFile, errors)
                                                                 : new PluginConfigNode();

    PluginContainerRegistryNode registry = pluginConfig.getPluginContainerRegistry();
    if(registry != null)
    {
      for (PluginContainerNode pluginContainer : registry.getPluginContainers()) {
        registerPluginContainer(pluginContainer);
      }
    }
  }

  private void registerPluginContainer(PluginContainerNode container) {
    ConfigFilter.Result result = ConfigFilter.addEntry(container.getPlugindir(), container, _pluginContainerMap, false);
    // Duplicate containers are ignored silently, unlike duplicate plugin names.
    if (result.isDuplicate()) {
      //do nothing -- this is a duplicate plugin container, but that is ok
    }
  }

  /**
   * If ConfigFilter includes the template, its params are narrowed to the environment-specific
   * ones, matched by param name. The template is then added to _pluginMap. A duplicate is reported
   * as an error. A filtered-out template is neither reported nor mapped to an interface.
   */
  private void registerPlugin(PluginTemplate pluginTemplate, final Errors errors)
  {
    //
    // Filter Params
    //
    if(ConfigFilter.include(pluginTemplate))
    {
      List<ParamNode> params = pluginTemplate.getParams();
      params = ConfigFilter.filterEnvSpecific(params,
                          new ConfigFilter.EnvKey<ParamNode>()
                          {
                            public String getKey(ParamNode o)
                            {
                              return o.getName();
                            }
                          });
      pluginTemplate.setParams(params);
    }

    //
    // Filter PLuginTemplate
    //
    String pluginName = pluginTemplate.getName();
    ConfigFilter.Result result = ConfigFilter.addEntry(pluginName, pluginTemplate, _pluginMap, false);
    if (result.isDuplicate())
    {
      errors.add("Duplicate plugin name found: " + pluginName);
    }
    else if (result.isAdd()) // Only register this plugin if the PluginTemplate wasn't filtered out.
    {
      String interfaceName = pluginTemplate.getInterface();
      // This throws IllegalArgumentException instead of recording an error, so one plugin file
      // naming an unregistered interface aborts start() at once.
      mapPluginNameToInterface(pluginName, interfaceName);
    }
  }

  private void mapPluginNameToInterface(String pluginName, String interfaceName)
  {
    // Making sure the specified interface is registered.
    if (!_pluginInterfaceByRegisteredName.containsKey(interfaceName))
    {
      throw new IllegalArgumentException("Interface " + interfaceName + " is not a registered plugin interface");
    }
    _interfaceNameByPluginName.put(pluginName, interfaceName);
  }

  private void populatePluginDefs(Errors errors)
  {
    for (PluginTemplate pluginTemplate : _pluginMap.values())
    {
      addPluginTemplate(pluginTemplate, errors);
    }
  }

  private PluginConfigNode parsePluginConfig(File file, Errors errors)
  {
    PluginConfigNode pluginConfig;
    if (file.exists())
    {
      pluginConfig = PluginConfigParser.parsePluginConfig(file, errors.getSchemaValidationResults());
    }
    else
    {
    	pluginConfig = new PluginConfigNode();
    }
    return pluginConfig;
  }
  
  /**
   * Collects messages and schema validation results for one operation; either kind counts as fatal
   * in hasErrors.
   */
  private static class Errors
  {
    private final ArrayList<String> _errors = new ArrayList<String>();
    private final SchemaValidationResults _schemaValidationResults = new SchemaValidationResults();

    Errors()
    {}

    SchemaValidationResults getSchemaValidationResults()
    {
      return _schemaValidationResults;
    }

    void add(String error)
    {
      _errors.add(error);
    }

    void log()
    {
      LoggerCategory logger = PLLoggerCategory.SERVER_RUNLEVEL;
      for (String error : _errors)
      {
        logger.error(error);
      }
      // Schema validation results are logged after the plain messages, under the "PLUGIN FILES"
      // heading.
      _schemaValidationResults.logResults(logger, "PLUGIN FILES");
    }

    boolean hasErrors()
    {
      return !_errors.isEmpty() || _schemaValidationResults.hasErrors();
    }
  }
}
