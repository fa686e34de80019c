/*
 * Resolves the server's environment name, server id and batch-server flag from Java system
 * properties, registry entries in the config XML and the local host name, checking each source in
 * a fixed order. A pluggable config reader supplies the registry, which is turned into two lazily
 * built maps: system-property definitions, and servers for the current environment. Env and server
 * id are always written back as system properties, and the batch flag is written back when it came
 * from the registry, so later lookups find them at the first step. Env and server id are computed
 * on first access and can then be replaced through the package-private setters.
 */
package com.elnovio.pl.system.service;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.Config;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.Registry;
import com.elnovio.pl.system.server.config.Server;
import com.elnovio.pl.system.server.config.Systemproperty;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;

import gw.api.system.PLConfigParameters;
import gw.util.CaseInsensitiveHashMap;
import gw.util.concurrent.LazyVar;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class GWEnvironmentImpl implements GWEnvironment
{
  /**
   * Supplies registry data and the clustering and batch settings; the package constructor lets
   * callers pass their own reader.
   */
  private GWEnvironmentConfigReader _configReader;
  /**
   * Registry system-property definitions keyed by short name; null until the first lookup, then
   * filled once by initializeSysPropsFromRegistry.
   */
  private Map<String, SysProp> _sysProps = null;
  /**
   * Registry servers that match the current env and have a batch flag, keyed by server id; built
   * on the first getMappedServer call.
   */
  private Map<String, Server> _serverMap = null;

  /**
   * The lazy value wraps a mutable holder so setEnv can replace the result without recomputing it;
   * the first get runs initializeEnv along with its system-property writes.
   */
  private LazyVar<MutableReference<String>> _env = new LazyVar<MutableReference<String>>()
  {
    @Override
    protected MutableReference<String> init()
    {
      return new MutableReference<String>( initializeEnv() );
    }
  };

  /**
   * Same lazy pattern as _env, resolved through initializeServerId.
   */
  private LazyVar<MutableReference<String>> _serverId = new LazyVar<MutableReference<String>>()
  {
    @Override
    protected MutableReference<String> init()
    {
      return new MutableReference<String>( initializeServerId() );
    }
  };

  public GWEnvironmentImpl()
  {
    this( new DefaultConfigReader() );
  }

  /*package*/ GWEnvironmentImpl( File systemConfigFile )
  {
    // Uses the given file as the main config with no override file.
    this( new DefaultConfigReader( systemConfigFile, null ) );
  }

  /*package*/ GWEnvironmentImpl( GWEnvironmentConfigReader reader )
  {
    _configReader = reader;
  }

  public String getEnv()
  {
    // The first call triggers initializeEnv, which returns null when no env is configured
    // anywhere.
    return _env.get().get();
  }

  public String getServerId()
  {
    return _serverId.get().get();
  }

  /**
   * Returns true if the current server is a batch server (i.e. should have batch processes executed on it).
   * When clustering is disabled every server is a batch server.  Otherwise the <code>BatchServer</code>
   * configuration parameter, the <code>isbatchserver</code> Java system property, the server entry in the
   * config.xml registry and the <code>isbatchserver</code> registry default are checked in that order.
   * If no value is specified, then the server is not a batch server.
   */
  public boolean isBatchServer()
  {
    String serverId = getServerId();
    return isBatchServer( serverId);
  }

  /*package*/ boolean isBatchServer( String serverId )
  {
    boolean isBatchServer;

    // With clustering off, every server is a batch server and no other source is consulted.
    boolean clusteringEnabled = _configReader.isClusteredEnabled();
    if( clusteringEnabled )
    {
      Boolean isBatchFromConfigParam = _configReader.isBatchServer();
      if( isBatchFromConfigParam != null )
      {
        isBatchServer = isBatchFromConfigParam;
      }
      else
      {
        // A blank system property counts as unset here, because getSysPropValue turns empty
        // strings into null.
        String isBatchFromSysProp = getSysPropValue( ISBATCHSERVER_REGISTRY_SYSPROP );
        if( isBatchFromSysProp != null )
        {
          // Any value other than true or false, ignoring case, throws a RuntimeException.
          isBatchServer = getBooleanFromString( isBatchFromSysProp );
        }
        else
        {
          // Only a result reached through the registry server entry or the registry default is
          // saved back as the system property, so the next call stops at the system-property step.
          // Example: a server entry with no env and batch flag true yields true, and the property
          // is then set to "true".
          Server server = getMappedServer( serverId );
          Boolean isBatchFromConfigRegistry = server == null ? null : server.isBatchserver();
          if( isBatchFromConfigRegistry != null )
          {
            isBatchServer = isBatchFromConfigRegistry;
          }
          else
          {
            SysProp isBatchFromDefaults = getSysProp( ISBATCHSERVER_REGISTRY_SYSPROP );
            if( isBatchFromDefaults != null )
            {
              isBatchServer = getBooleanFromString( isBatchFromDefaults.getDefault() );
            }
            else
            {
              isBatchServer = false;
            }
          }

          // Save it for future calls
          setSysPropValue( ISBATCHSERVER_REGISTRY_SYSPROP, Boolean.toString( isBatchServer ) );
        }
      }
    }
    else
    {
      isBatchServer = true;
    }
    return isBatchServer;
  }

  /*package*/ void setEnv( String env )
  {
    // Calling get first forces initializeEnv to run, so its system-property write happens before
    // the value is replaced.
    _env.get().set( env );
  }

  /*package*/ void setServerId( String serverId )
  {
    // Calling get first runs initializeServerId, including its host-name lookup and property
    // write, before the value is replaced.
    _serverId.get().set( serverId );
  }

  /**
   * Returns the local host name.
   */
  /*package*/ String getServerIdFromHostName()
  {
    String serverIdFromHostName;
    try
    {
      // Becomes null when the local host name cannot be resolved, letting initializeServerId fall
      // through to its last source.
      serverIdFromHostName = InetAddress.getLocalHost().getHostName();
    }
    catch( UnknownHostException e )
    {
      serverIdFromHostName = null;
    }
    return serverIdFromHostName;
  }

  private String initializeEnv()
  {
    // Order: the system property first, then the registry default, otherwise null.
    String envFromSysProp = getSysPropValue( ENV_REGISTRY_SYSPROP );
    SysProp envFromDefaults = getSysProp( ENV_REGISTRY_SYSPROP );
    String env;
    if( envFromSysProp != null )
    {
      env = envFromSysProp;
    }
    else if( envFromDefaults != null )
    {
      env = envFromDefaults.getDefault();
    }
    else
    {
      env = null;
    }
    // The result is stored as the system property; a null env is stored as an empty string, which
    // getSysPropValue later reads back as null.
    if( env != null )
    {
      setSysPropValue( ENV_REGISTRY_SYSPROP, env );
      log("ENV initialized to '" + env + "'");
    }
    else
    {
      setSysPropValue( ENV_REGISTRY_SYSPROP, "" );
      log("ENV not specified");
    }
    return env;
  }

  private String initializeServerId()
  {
    String serverId;

    String serverIdFromSysProp = getSysPropValue( SERVERID_REGISTRY_SYSPROP );
    SysProp serverIdFromDefaults = getSysProp( SERVERID_REGISTRY_SYSPROP );
    // The host name is looked up even when an earlier source wins.
    String serverIdFromHostName = getServerIdFromHostName();
    if( serverIdFromSysProp != null )
    {
      serverId = serverIdFromSysProp;
    }
    else if( serverIdFromDefaults != null )
    {
      serverId = serverIdFromDefaults.getDefault();
    }
    else if( serverIdFromHostName != null )
    {
      serverId = serverIdFromHostName;
    }
    else
    {
      // Used only when the host name lookup fails. A registry default whose value is null still
      // yields a null id, and setSysPropValue then removes the property.
      serverId = "localhost";
    }

    setSysPropValue( SERVERID_REGISTRY_SYSPROP, serverId );
    log("SERVERID initialized to '" + serverId + "'");
    return serverId;
  }

  private void log( String msg )
  {
    // Messages are dropped until the logging framework is configured.
    if (LoggerFactory.isConfigured()) {
      PLLoggerCategory.SERVER_RUNLEVEL.info(msg);
    }
  }

  private void initializeServersFromRegistry()
  {
    // Rebuilt from scratch each time; getMappedServer calls this only while the map is null.
    _serverMap = new CaseInsensitiveHashMap();

    Registry registry = _configReader.getRegistry();
    if( registry != null )
    {
      // Reading env here may trigger its lazy initialization.
      String env = getEnv();
      for( Server server : registry.getServers() )
      {
        String serverEnv = server.getEnv();
        // Servers tagged with a different env are skipped; untagged servers apply to every env.
        if( (serverEnv != null) && !serverEnv.equals( env ) )
        {
          continue;
        }
        // Servers without a batch flag are left out, so isBatchServer falls through to the
        // registry default for them.
        if( server.isBatchserver() == null )
        {
          continue;
        }
        _serverMap.put( server.getServerid(), server );
      }
    }
  }

  private void initializeSysPropsFromRegistry()
  {
    _sysProps = new HashMap<String, SysProp>();

    Registry registry = _configReader.getRegistry();
    if( registry != null )
    {
      for( Systemproperty sysprop : registry.getSystempropertys() )
      {
        // A later entry with the same name replaces an earlier one. The registry value is kept as
        // the Java system property name, and the registry default is kept as the fallback value.
        _sysProps.put( sysprop.getName(), new SysProp( sysprop.getName(), sysprop.getValue(), sysprop.getDefault() ) );
      }
    }
  }

  private String getSysPropValue( String name )
  {
    String propName = getSysPropName( name );
    // A missing or empty property name yields null without consulting the system properties.
    String value = propName == null || (propName.length() == 0) ? null : System.getProperty( propName );
    if( value != null && (value.length() == 0) )
    {
      value = null;
    }
    return value;
  }

  private void setSysPropValue( String name, String value )
  {
    String propName = getSysPropName( name );

    // A null value removes the property
    if( value != null )
    {
      System.setProperty( propName, value );
    }
    else
    {
      System.getProperties().remove( propName );
    }
  }

  private String getSysPropName( String name )
  {
    SysProp sysProp = getSysProp( name );
    if( sysProp == null )
    {
      // Names not defined in the registry map to "gw." plus the product code, a dot and the name;
      // for example "env" under product code "ab" becomes "gw.ab.env".
      String prefix = "gw.";
      String appName = GWProduct.getEnabledProduct().getProductCode() + ".";
      return prefix + appName + name;
    }

    return sysProp.getSysPropName();
  }

  private SysProp getSysProp( String name )
  {
    if( _sysProps == null )
    {
      // The registry is read on first use, and every later lookup uses this cached map.
      initializeSysPropsFromRegistry();
    }

    return _sysProps.get( name );
  }

  private Server getMappedServer( String serverId )
  {
    if( _serverMap == null )
    {
      initializeServersFromRegistry();
    }

    return _serverMap.get( serverId );
  }

  private static boolean getBooleanFromString( String batchServer )
  {
    // Parsing is strict, unlike Boolean.parseBoolean: anything but true or false, in any case, is
    // rejected.
    if( batchServer.equalsIgnoreCase( "true" ) )
    {
      return true;
    }
    else if( batchServer.equalsIgnoreCase( "false" ) )
    {
      return false;
    }
    else
    {
      throw new RuntimeException( "Invalid value set as system property for batch server: " + batchServer );
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // Inner classes
  //
  ////////////////////////////////////////////////////////////////////////////
  private static class SysProp
  {
    /**
     * Registry system-property entry: its short name, the Java system property that holds its
     * value, and the fallback default.
     */
    private String _name;
    private String _sysPropName;
    private String _default;

    public SysProp( String name, String sysPropName, String aDefault )
    {
      _name = name;
      _sysPropName = sysPropName;
      _default = aDefault;
    }

    public String getName()
    {
      return _name;
    }

    public String getSysPropName()
    {
      return _sysPropName;
    }

    public String getDefault()
    {
      return _default;
    }
  }

  private static class DefaultConfigReader implements GWEnvironmentConfigReader
  {
    /**
     * Cached after the first non-null read; a null result is read again on the next call.
     */
    private Registry _registry = null;
    private File _configFile = null;
    /**
     * Override files are tried in order before the main config file.
     */
    private File[] _configOverrideFiles = null;

    public DefaultConfigReader()
    {
      _configFile = PLConfigResourceKeys.CONFIG_XML.getFile();
      _configOverrideFiles = PLConfigResourceKeys.CONFIG_OVERRIDE_XML.getFiles();
    }

    public DefaultConfigReader( File configFile, File configOverrideFile )
    {
      _configFile = configFile;
      // A null override file gives an empty array, so the override loop in
      // getRegistryFromConfigFiles runs zero times.
      _configOverrideFiles = (configOverrideFile == null) ? new File[0] : new File[]{configOverrideFile};
    }

    public Registry getRegistry()
    {
      if( _registry == null )
      {
        _registry = getRegistryFromConfigFiles( _configFile, _configOverrideFiles);
      }
      return _registry;
    }

    public boolean isClusteredEnabled()
    {
      return PLConfigParameters.ClusteringEnabled.getValue();
    }

    public Boolean isBatchServer()
    {
      // A null result sends isBatchServer on to the system-property source.
      return getConfig().getParameterValue( PLConfigParameters.BatchServer );
    }

    private SystemConfiguration getConfig()
    {
      SystemConfiguration config = ServerDependencies.getSystemConfiguration();
      if( config == null )
      {
        // Throws when called before the system configuration exists, so the batch check cannot run
        // that early while clustering is on.
        throw new RuntimeException( "Can't check batch server until system configuration initialized" );
      }
      return config;
    }

    private Registry getRegistryFromConfigFiles( File configFile, File[] configOverrideFiles)
    {
      Registry registry = null;
      try
      {
        // The first existing override file whose config yields a registry wins; the remaining
        // override files and the main config file are then ignored.
        for (File configOverrideFile : configOverrideFiles)
        {
          if( configOverrideFile.exists() )
          {
            final Config config = ConfigParser.parse(configOverrideFile);
            registry = SystemConfigurationImpl.getRegistry( config );

            if (registry != null ) {
              break;
            }
          }
        }
        if ( registry == null ) {
          final Config config = ConfigParser.parse( configFile );
          registry = SystemConfigurationImpl.getRegistry( config );
        }
      }
      catch( RuntimeException e )
      {
        // A parse failure is printed and swallowed, and the method returns null, so the
        // environment falls back to system properties, the host name and built-in values.
        e.printStackTrace();
      }
      return registry;
    }
  }
}
