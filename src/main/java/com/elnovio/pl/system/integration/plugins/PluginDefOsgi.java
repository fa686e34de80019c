/*
 * Defines a plugin whose implementation is an OSGi service identified by a PID. The service
 * reference is looked up through the service manager on first use and then cached. The service's
 * string properties decide whether the plugin is distributed and what its availability level is.
 * createInternalPlugin rejects interfaces that directly extend EarlyLoadablePlugin, casts the
 * service to InternalPlugin and passes it the params if it is initializable.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.internal.EarlyLoadablePlugin;
import com.elnovio.pl.system.integration.plugins.internal.EarlyLoadablePluginError;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.ServiceReference;

import gw.api.server.AvailabilityLevel;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.plugin.InitializablePlugin;

import java.util.Map;

public class PluginDefOsgi extends PluginDefBase {

  private final String _servicePid;
  /**
   * Null until getServiceReference resolves it; volatile so a reference stored by one thread is
   * visible to the others.
   */
  private volatile ServiceReference<?> _serviceReference;

  public PluginDefOsgi( String name, IJavaClassInfo pluginInterface,
                        String servicePid, Map<String, String> params,
                        boolean enabled, String server) {
    this(name, pluginInterface, servicePid, params, enabled, server, null);
  }

  @SuppressWarnings("unchecked")
  public PluginDefOsgi(String name, IJavaClassInfo pluginInterface,
                       String servicePid, Map<String, String> params,
                       boolean enabled, String server, String additionalInterfaces) {
    super(name, pluginInterface, params, enabled, server, null, additionalInterfaces);
    _servicePid = servicePid;
  }

  public IType getType() {
    // Reports the internal interface, not an implementation class, because only the service PID is
    // known here.
    return TypeSystem.get( getInternalInterface() );
  }

  /**
   * A non-String property throws ClassCastException. The first call
   * resolves the service reference.
   */
  public String getProperty( String property ) {
    return getServiceReference().getProperties().get( property );
  }

  public String getServicePid() {
    return _servicePid;
  }

  @Override
  public boolean isDistributed() {
    // Only the exact string "true" counts; a missing property or "TRUE" gives false.
    String property = getProperty( "gw.distributed" );
    return "true".equals(property);
  }

  /**
   * Returns plugin's {@link AvailabilityLevel} according to its OSGI properties.
   * @return 'null' if the plugin is not loaded; the default availability level if the property
   *         is missing or cannot be converted to {@link AvailabilityLevel}.
   */
  public AvailabilityLevel getAvailabilityFromProperty() {
    // isPluginLoaded goes through getInternalPlugin, so this call can itself create the plugin.
    if (!isPluginLoaded()) {
      return null;
    }
    try {
      String property = getProperty( "gw.availability" );
      // Null or empty values skip conversion and fall through to the default level.
      if (property != null && !property.isEmpty()) {
        try {
          // valueOf needs the exact, case-sensitive constant name; anything else is logged and the
          // default is returned.
          return AvailabilityLevel.valueOf(property);
        } catch (IllegalArgumentException e) {
          PLLoggerCategory.PLUGIN.error( "OSGi service '" + getServicePid() + "' representing plugin '" + getName() + "': " +
                  "gw.availability" + " property value ('" + property +
                  "') cannot be converted to AvailabilityLevel enumeration.", e );
        }
      }
    } catch (ClassCastException e) {
      // Reached when getProperty finds a value that is not a String.
      PLLoggerCategory.PLUGIN.error("OSGi service '" + getServicePid() + "' representing plugin '" + getName() + "': " +
              "type of " + "gw.availability" + " property value is illegal (must be a String).", e);
    }
    return DEFAULT_AVAILABILITY_LEVEL;
  }

  private boolean isPluginLoaded() {
    InternalPlugin plugin = null;
    try {
      // Any exception while obtaining the plugin is treated as not loaded, rather than being
      // propagated.
      plugin = getInternalPlugin();
    } catch (Exception e) {
      // ignore
    }
    return plugin != null;
  }

  @SuppressWarnings("unchecked")
  InternalPlugin createInternalPlugin() {
    verifyNotEarlyLoadablePlugin();
    // The service object is cast unchecked, so a service that is not an InternalPlugin fails here
    // with a ClassCastException.
    InternalPlugin plugin = (InternalPlugin) getServiceReference().get();
    // Params are passed unchanged; unlike the Java-class path, no root.dir or temp.dir entries are
    // added.
    if( plugin instanceof InitializablePlugin ) {
      ( (InitializablePlugin) plugin ).setParameters( getParams() );
    }
    return plugin;
  }

  private void verifyNotEarlyLoadablePlugin() {
    // Checks only the interfaces the internal interface declares directly, comparing backing
    // classes by equality.
    for( IJavaClassInfo interfaze : getInternalInterface().getInterfaces() ) {
      if( interfaze.getBackingClass().equals( EarlyLoadablePlugin.class ) ) {
        throw new EarlyLoadablePluginError( "Early loadable plugin can not be an osgi-plugin. Problem plugin's name = " + getName() );
      }
    }
  }

  private ServiceReference<?> getServiceReference() {
    // The lookup repeats on each call until it returns a non-null reference.
    if( _serviceReference == null ) {
      _serviceReference = PLDependencies.getServiceManager().getService( _servicePid );
    }
    return _serviceReference;
  }
}
