/*
 * Declares, as public static constants, the keys that name shared configuration resources. Each
 * key chains a factory call (dir, file, multiFile, multiDir or a localized form) with a short name
 * and a path, may add modifiers, and ends with build(). The class is abstract and holds no
 * instance state, so it serves only as a namespace for these constants. Because the keys are
 * public static fields, ConfigResourceKeyTool can collect them by reflection and list them sorted
 * by path.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.LocalizedMultiDirKey;
import com.elnovio.modules.key.LocalizedSingleFileKey;
import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;

public abstract class CommonsConfigResourceKeys extends ConfigResourceKeysBase {
  public final static VDirKey SOAP_REGISTRY_DIR = dir( "gwwebservices", "config/webservices" ).build();
  public final static VDirKey PLUGIN_DIR = dir("plugin", "config/plugin").build();

  public final static SingleFileKey REGISTRY_GOSU_XML = file("registry-gosu.xml", "config/registry/registry-gosu.xml").build();
  public final static MultiFileKey SERVLET_SERVLETS_XML = multiFile("servlets.xml", "config/servlet/servlets.xml").build();
  public final static MultiFileKey XSD_REGISTRY_XML = multiFile("registry-xsd.xml", "config/registry/registry-xsd.xml").build();
  
  // path to all xsd schema files
  public final static VDirKey REGISTERED_XSD_DIR = dir("xsds", "config/registry/xsds").build();
  /**
   * Six keys in this class add both locked() and required(): the two array-constraints files here,
   * the two metadata directories and the two metadata property files.
   */
  public final static SingleFileKey ARRAY_CONSTRAINTS_XSD = file("array-constraints.xsd", "config/xsd/array-constraints.xsd").locked().required().build();
  public final static SingleFileKey ARRAY_CONSTRAINTS_XML = file("array-constraints.xml", "config/metadata/array-constraints.xml").locked().required().build();

  /**
   * These four strings are compile-time constants that the compiler inlines, so the keys below
   * that concatenate them do not depend on declaration order.
   */
  public static final String CONFIG_METADATA_DIR_NAME = "config/metadata";
  public static final String CONFIG_EXTENSIONS_DIR_NAME = "config/extensions";
  public static final String ENTITY_SUBDIR_NAME = "entity";
  public static final String TYPELIST_SUBDIR_NAME = "typelist";

  /**
   * The path resolves to config/metadata/entity/, with a trailing slash, unlike the directory keys
   * declared with literal paths.
   */
  public final static MultiDirKey METADATA_ENTITY_DIR = multiDir("metadata_entity", CONFIG_METADATA_DIR_NAME + "/" + ENTITY_SUBDIR_NAME + "/").locked().required().build();
  public final static MultiDirKey METADATA_TYPELIST_DIR = multiDir("metadata_typelist", CONFIG_METADATA_DIR_NAME + "/" + TYPELIST_SUBDIR_NAME + "/").locked().required().build();
  public final static VDirKey EXTENSIONS_ENTITY_DIR = dir("extensions_entity", CONFIG_EXTENSIONS_DIR_NAME + "/" + ENTITY_SUBDIR_NAME + "/").build();
  public final static VDirKey EXTENSIONS_TYPELIST_DIR = dir("extensions_typelist", CONFIG_EXTENSIONS_DIR_NAME + "/" + TYPELIST_SUBDIR_NAME + "/").build();

  /**
   * The concatenation gives config/metadata/tags.lst.
   */
  public final static MultiFileKey METADATA_TAG_LIST = multiFile("tags.lst", CONFIG_METADATA_DIR_NAME + "/" + "tags.lst").build();

  public final static SingleFileKey METADATA_PROPERTIES = file("metadata.properties", CONFIG_METADATA_DIR_NAME + "/metadata.properties").locked().required().build();
  public final static SingleFileKey PLATFORM_METADATA_PROPERTIES = file("platform_metadata.properties", CONFIG_METADATA_DIR_NAME + "/platform_metadata.properties").locked().required().build();
  /**
   * Marked required() without locked(), like PCF_DIR below.
   */
  public final static SingleFileKey EXTENSIONS_PROPERTIES = file("extensions.properties", CONFIG_EXTENSIONS_DIR_NAME + "/extensions.properties").required().build();

  /**
   * The only key here configured with an overriding system property, gw.cfa.logging.dir.
   */
  public final static VDirKey LOGGING_CONFIG_DIR = dir("logging", "config/logging").withOverridingSysProp("gw.cfa.logging.dir").build();
  public final static VDirKey GOSU_CLASSES_DIR = dir("classes", "gsrc").build();
  public final static VDirKey GOSU_TEST_DIR = dir("tests", "gtest").build();
  public final static VDirKey FIRETESTS_DIR = dir("firetests", "config/resources/firetests").build();
  public final static VDirKey RULES_DIR = dir( "rules", "config/resources/rules" ).build();
  public final static VDirKey LIBRARIES_DIR = dir( "libraries", "config/resources/libraries" ).build();

  public final static VDirKey PCF_DIR = dir( "pcf", "config/web/pcf" ).required().build();

  /**
   * Three localized single-file keys start here, and two localized multi-directory keys follow:
   * LOCALE_DIR_ and CURRENCIES_DIR.
   */
  public final static LocalizedSingleFileKey CURRENCIES_XML = localizedFile("currency.xml", "config/currencies/currency.xml").build();
  public final static LocalizedSingleFileKey LOCALIZATION_XML = localizedFile("localization.xml", "config/locale/localization.xml").build();
  public final static LocalizedSingleFileKey COUNTRY_XML = localizedFile("country.xml", "config/geodata/country.xml").build();
  public final static LocalizedMultiDirKey LOCALE_DIR_ = localizedMultiDir("locale", "config/locale").build();

  public final static MultiFileKey NANPA_PHONE_PROPERTIES = multiFile("nanpa.properties", "config/phone/nanpa.properties").build();

  public final static LocalizedMultiDirKey CURRENCIES_DIR = localizedMultiDir("currencies", "config/currencies").build();

  public final static VDirKey DATATYPES_DIR = dir( "datatypes", "config/datatypes" ).build();

  public final static MultiFileKey DISPLAY_KEY_PREFIX_FILE = multiFile("PrefixesForDisplayKeysToGenerate.txt", "config/locale/PrefixesForDisplayKeysToGenerate.txt").build();
}
