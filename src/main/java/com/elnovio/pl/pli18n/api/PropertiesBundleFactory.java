package com.elnovio.pl.pli18n.api;

import com.elnovio.pl.pli18n.impl.PropertiesBundleFactoryImpl;
import com.ibm.icu.util.ULocale;

import java.nio.file.Path;

/**
 * Static front end over one shared implementation, so every caller shares its cache and settings.
 */
public class PropertiesBundleFactory {

  /**
   * All calls are synchronized on this single instance.
   */
  private static PropertiesBundleFactoryImpl _factoryImpl = new PropertiesBundleFactoryImpl();

  /**
   * Initializes the factory with the default locale to be used when none is given,
   * and the location in which to find externally provided properties files.
   * @param defaultLocale - the default locale to be used when loading a properties
   * file if none is explicitly specified.  If null is passed to this parameter, the
   * previously configured default locale is kept.
   * @param externalPropertiesPath - the location in which to find externally provided
   * properties files.  Changing it clears the bundle cache.
   */
  public static void init(ULocale defaultLocale, Path externalPropertiesPath) {
    // A null locale leaves the default unchanged. The cache is cleared only when the path actually
    // differs from the current one.
    _factoryImpl.init(defaultLocale, externalPropertiesPath);
  }

  /**
   * Loads the properties with the specified file name and using the factory's default locale
   * and returns an object capable of providing the values of the properties.  If the
   * specified properties file name is 'myProps', this method will look for the files
   * myProps.properties, myProps_en.properties, myProps_en_US.properties, etc. in the
   * classpath, with the values from the configured external properties location
   * overriding them.
   * @param bundleName the name of the properties file to load
   * @return an object capable of providing the values of the properties.
   */
  public static PropertiesBundle loadPropertiesBundle(String bundleName) {
    // The default locale is read when this is called, so a later init with a new locale affects
    // only later loads.
    return _factoryImpl.loadPropertiesBundle(bundleName);
  }

  /**
   * Loads the properties with the specified file name and using the specified locale
   * and returns an object capable of providing the values of the properties.  If the
   * specified properties file name is 'myProps', this method will look for the files
   * myProps.properties, myProps_en.properties, myProps_en_US.properties, etc. in the
   * classpath, with the values from the configured external properties location
   * overriding them.
   * @param bundleName the name of the properties file to load
   * @param locale the name of the locale used to find the proper properties file.
   * @return an object capable of providing the values of the properties.
   */
  public static PropertiesBundle loadPropertiesBundle(String bundleName, ULocale locale) {
    return _factoryImpl.loadPropertiesBundle(bundleName, locale);
  }

  /**
   * Clears the property bundle cache.
   */
  public static void clearCaches() {
    // Bundles already handed out keep their loaded values.
    _factoryImpl.clearCaches();
  }
}
