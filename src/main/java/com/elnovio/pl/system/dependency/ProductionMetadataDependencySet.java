package com.elnovio.pl.system.dependency;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.ProductionCommonsMetadataDependencySet;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;
import com.elnovio.pl.system.locale.CurrentLocaleProviderImpl;

import gw.lang.reflect.TypeSystem;

/**
 * Class for managing the set of "real" implementations for all of the Metadata package's dependencies.
 *
 */
public class ProductionMetadataDependencySet {

  private static boolean _initializing = false;

  /**
   * Existing dependencies are cleared, then init runs with _initializing set. The finally resets
   * the flag even if init throws.
   */
  public static void setDependencies() {
    MetadataDependencies.clear();
    _initializing = true;
    try {
      init();
    } finally {
      _initializing = false;
    }
  }
  
  /**
   * True only while setDependencies is running init.
   */
  public static boolean isInitializing() {
    return _initializing;
  }

  private static void init() {
    /*
     * must come first, since it initializes the default TypeSystem environment
     * used by the other dependencies
     */
    TypeSystem.initDefaultEnvironment();
    ProductionCommonsMetadataDependencySet.init();
    DataTypeFactoryImpl.init();
    CurrentLocaleProviderImpl.init();
  }

}
