/*
 * Declares configuration resource keys as public constants, each built once at class load by
 * chaining a factory call inherited from ConfigResourceKeysBase through optional flags and
 * build(). Each factory gets a name first and a relative path second, and the factory used decides
 * the key type that results: single file, multiple files, directory, multiple directories or
 * directory map. Only five keys are both locked and required, and two more are required only;
 * every other key sets neither flag. The class is abstract and holds no instance state, so its
 * constants are its whole use.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.modules.key.VDirMap;

import gw.util.Pair;

/**
 * Configuration file loading information.
 */
public abstract class CommonsConfigResourceKeys extends ConfigResourceKeysBase {

  /**
   * A key's name and path need not share a file or folder name; here the name is gwwebservices
   * while the path ends in webservices.
   */
  public static final VDirKey SOAP_REGISTRY_DIR = dir("gwwebservices", "config/webservices")
          .build();

  public static final SingleFileKey REGISTRY_GOSU_XML = file("registry-gosu.xml", "config/registry/registry-gosu.xml")
          .build();

  public static final MultiFileKey XSD_REGISTRY_XML = multiFile("registry-xsd.xml", "config/registry/registry-xsd.xml")
          .build();

  public static final VDirKey REGISTERED_XSD_DIR = dir("xsds", "config/registry/xsds")
          .build();

  /**
   * The first of the five locked and required keys; these builder calls only set flags, so their
   * order before build() does not change the key.
   */
  public static final SingleFileKey ARRAY_CONSTRAINTS_XSD = file("array-constraints.xsd", "config/xsd/array-constraints.xsd")
      .locked()
      .required()
      .build();

  public static final SingleFileKey ARRAY_CONSTRAINTS_XML = file("array-constraints.xml", "config/metadata/array-constraints.xml")
      .locked()
      .required()
      .build();

  public static final MultiDirKey METADATA_DIR = multiDir("metadata", "config/metadata/")
      .locked()
      .required()
      .build();

  public static final VDirKey EXTENSIONS_DIR = dir("extensions", "config/extensions/")
      .build();

  public static final SingleFileKey METADATA_PROPERTIES = file("metadata.properties", "config/metadata/metadata.properties")
      .locked()
      .required()
      .build();

  public static final SingleFileKey PLATFORM_METADATA_PROPERTIES = file("platform_metadata.properties", "config/metadata/platform_metadata.properties")
      .locked()
      .required()
      .build();

  public static final SingleFileKey EXTENSIONS_PROPERTIES = file("extensions.properties", "config/extensions/extensions.properties")
      .required().build();

  public static final SingleFileKey PROFILER_PROPERTIES  = file("profiler.properties", "config/profiler/profiler.properties")
      .build();

  public static final SingleFileKey PROFILER_PROPERTIES_OVERRIDE  = file("profiler.properties.override", "config/profiler/profiler.properties.override")
      .build();

  public static final VDirKey PROFILER_DIR = dir("profiler", "config/profiler")
      .build();

  /**
   * The name gscriptdoc.properties differs from the file at the path, etc/gosudoc.properties,
   * which sits under etc rather than config.
   */
  public static final SingleFileKey GOSUDOC_PROPERTIES = file("gscriptdoc.properties", "etc/gosudoc.properties")
      .build();

  public static final VDirKey LOGGING_PROPERTIES_DIR = dir("logging", "config/logging")
      .build();

  public static final SingleFileKey LOGGING_PROPERTIES_FILE = file("logging.properties", "config/logging/logging.properties")
      .build();

  /**
   * The third argument adds one pair, gosu-test-api with src, beside the main classes name and
   * gsrc path; the test directory map below does the same.
   */
  public static final VDirMap GOSU_CLASSES_DIR = dirMap("classes", "gsrc", Pair.make("gosu-test-api", "src"))
      .build();

  public static final VDirMap GOSU_TEST_DIR = dirMap("tests", "gtest", Pair.make("gosu-test", "src"))
      .build();

  public static final VDirKey FIRETESTS_DIR = dir("firetests", "config/resources/firetests")
          .build();

  public static final VDirKey RULES_DIR = dir("rules", "config/resources/rules")
          .build();

  public static final VDirKey LIBRARIES_DIR = dir("libraries", "config/resources/libraries")
          .build();

  public static final VDirKey PCF_DIR = dir("pcf", "config/web/pcf")
          .required().build();

  public static final SingleFileKey CURRENCIES_XML = file("currencies.xml", "config/locale/currencies.xml")
          .build();

  public static final SingleFileKey LOCALIZATION_XML = file("localization.xml", "config/locale/localization.xml")
          .build();

  public static final MultiDirKey LOCALE_DIR = multiDir("locale", "config/locale")
          .build();

  public static final VDirKey DATATYPES_DIR = dir("datatypes", "config/datatypes")
      .build();

  public static final MultiFileKey DISPLAY_KEY_PREFIX_FILE = multiFile("PrefixesForDisplayKeysToGenerate.txt",
      "config/locale/PrefixesForDisplayKeysToGenerate.txt")
      .build();
}
