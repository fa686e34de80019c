/*
 * A process-wide table of in-process service implementations, keyed by service interface class.
 * init builds the single instance once and registers it with PLDependencies. The constructor fills
 * the table with the platform services and then calls the hook for subclass services. getService
 * returns null for an unregistered class.
 */
package com.elnovio.pl.system.service;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.HashMap;
import java.util.Map;

public class LocalServiceFactory implements ServiceFactory {
  private static LocalServiceFactory g_instance = null;

  private Map<Class<? extends Service>, Service> _mapServices = new HashMap<Class<? extends Service>, Service>();

  protected LocalServiceFactory() {
    constructServices();
  }

  /**
   * Repeated calls reuse the existing instance but register it again each time.
   */
  public static void init() {
    if (g_instance == null) {
      g_instance = new LocalServiceFactory();
    }
    PLDependencies.setServiceFactory(g_instance);
  }

  public static LocalServiceFactory instance() {
    return g_instance;
  }

  @Override
  public final boolean isRemote() {
    return false;
  }

  private void constructServices() {
    _mapServices.put(RulesAdminService.class, new RulesAdminServiceImpl());
    _mapServices.put(RemoteQueryService.class, new RemoteQueryServiceImpl());

    constructProductSpecificServices();
  }

  @Override
  public final Service getService(Class classService) {
    return _mapServices.get(classService);
  }

  @Override
  public final void clearCache() {
  }

  /**
   * The hook is called from the superclass constructor, so a subclass's own field initializers
   * have not run yet when it executes.
   */
  protected void constructProductSpecificServices() {
  }
}
