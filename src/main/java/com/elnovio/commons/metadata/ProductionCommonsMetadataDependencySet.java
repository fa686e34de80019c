/*
 * Installs the production metadata services. setDependencies empties the holder, then runs init
 * while a flag is raised that isInitializing reports.
 */
package com.elnovio.commons.metadata;

import com.elnovio.commons.entity.type2.EntityTypeFactory;
import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.internal.properties2.MetadataPropertiesImpl;

public class ProductionCommonsMetadataDependencySet {
  
  private static boolean _initializing = false;

  public static void setDependencies() {
    MetadataDependencies.clear();
    // The flag is reset in finally, so it returns to false even if init throws.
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

  /**
   * Calling init directly skips the clear, and isInitializing stays false throughout.
   */
  public static void init() {
    MetadataDependencies.setTypelistTypeFactory(new TypelistTypeFactory());
    MetadataDependencies.setIntrinsicTypeFactory(new EntityTypeFactory());
    LocaleFactoryImpl.init();
    MetadataPropertiesImpl.init();
  }
}
