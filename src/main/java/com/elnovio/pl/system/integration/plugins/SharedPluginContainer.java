/*
 * Supplies the container for shared plugins, built by the LazyVar on the first call to instance()
 * and given the class loader that loaded this class.
 */
package com.elnovio.pl.system.integration.plugins;

import gw.util.concurrent.LazyVar;

/**
 * The container for the shared plugins.
 */
public class SharedPluginContainer extends PluginContainer {

  public final static String NAME = "shared";

  private static final LazyVar<SharedPluginContainer> INSTANCE = new LazyVar<SharedPluginContainer>()
  {
      @Override
      protected SharedPluginContainer init() {
          return new SharedPluginContainer();
      }
  };

  public static PluginContainer instance() {
    return INSTANCE.get();
  }

  /**
   * Private, so code outside this class can reach the container only through instance().
   */
  private SharedPluginContainer() {
    super(NAME, SharedPluginContainer.class.getClassLoader());
  }
}
