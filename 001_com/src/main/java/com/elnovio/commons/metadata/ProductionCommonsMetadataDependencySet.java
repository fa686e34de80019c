/*
 * Installs the production metadata dependencies: setDependencies empties MetadataDependencies,
 * then runs init while a flag reported by isInitializing is raised, and lowers that flag in a
 * finally block even if an init step throws. Calling init directly skips both the clearing and the
 * flag.
 */
package com.elnovio.commons.metadata;

import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;
import com.elnovio.commons.metadata.converter.ConverterFactoryImpl;
import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.internal.properties2.MetadataPropertiesImpl;

public class ProductionCommonsMetadataDependencySet {
  public static void setDependencies() {
    MetadataDependencies.clear();
    _initializing = true;
    try {
      init();
    } finally {
      _initializing = false;
    }
  }

  public static boolean isInitializing() {
    return _initializing;
  }

  private static boolean _initializing;

  public static void init() {
    TypelistTypeLoader.initDefault();
    CarbonEntityTypeLoader.initDefault();
    ConverterFactoryImpl.init();
    LocaleFactoryImpl.init();
    MetadataPropertiesImpl.init();
  }
}
