/*
 * Holds one instance of each local service implementation in a map keyed by service interface,
 * filled when the singleton is built. init creates the singleton once and registers it with
 * PLDependencies. Subclasses add product services through constructProductSpecificServices and
 * addService, which run during construction.
 */
package com.elnovio.pl.system.service;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.HashMap;
import java.util.Map;

/**
 * Service factory that creates and holds the local service implementations.
 */
public class LocalServiceFactory implements ServiceFactory
{
  /**
   * Singleton; stays null until init, so instance returns null before that.
   */
  private static LocalServiceFactory g_instance = null;
  private Map<Class<? extends Service>, Service> _mapServices = new HashMap<Class<? extends Service>, Service>();

  protected LocalServiceFactory()
  {
    // Runs inside the constructor, so a subclass override of constructProductSpecificServices
    // executes before that subclass's own field initializers.
    constructServices();
  }

  /**
   * Creates the service factory if needed and registers it with PLDependencies.
   */
  public static void init()
  {
    if( g_instance == null )
    {
      g_instance = new LocalServiceFactory();
    }
    // Registers the same instance again on every call.
    PLDependencies.setServiceFactory( g_instance );
  }

  /**
   * Gets the instance of the service factory.  Must be already created.  See init.
   * @return the instance
   */
  public static LocalServiceFactory instance()
  {
    return g_instance;
  }

  public final boolean isRemote()
  {
    return false;
  }

  private void constructServices()
  {
    _mapServices.put( RulesAdminService.class, new RulesAdminServiceImpl() );
    _mapServices.put( RemoteQueryService.class, new RemoteQueryServiceImpl() );
    _mapServices.put( RemoteScriptHostService.class, new RemoteScriptHostServiceImpl() );
    _mapServices.put( LocalizationResourceAccess.class, new LocalizationResourceAccessImpl() );
    _mapServices.put( GUnitDebugService.class, new GUnitDebugServiceImpl() );
    _mapServices.put( ServerDebugService.class, new ServerDebugServiceImpl() );
    _mapServices.put( ScriptHostDebugService.class, new ScriptHostDebugServiceImpl() );
    _mapServices.put( GosuClassAdminService.class, new GosuClassAdminServiceImpl());
    _mapServices.put( PermissionCheckService.class, new PermissionCheckServiceImpl());

    constructProductSpecificServices();
  }

  public final Service getService( Class classService )
  {
    // Looks up by the exact interface class; a class that was never registered returns null.
    return _mapServices.get( classService );
  }

  public final void clearCache()
  {
  }

  protected void constructProductSpecificServices()
  {
  }

  protected void addService( Class<? extends Service> clazz, Service service )
  {
    // A class already present is replaced, so a product service can override a platform one.
    _mapServices.put( clazz, service );
  }
}
