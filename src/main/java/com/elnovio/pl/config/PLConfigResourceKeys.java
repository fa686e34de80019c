/*
 * Declares the keys the application uses to locate its configuration files and directories, as
 * public static final constants. Each key is built once, during class initialization, by a factory
 * call inherited from CommonsConfigResourceKeys, then optional modifiers, then a final build().
 * Most keys pair a short name with a slash-separated path under config/, though some point
 * elsewhere, such as xsd/, gw/xsd/, plugins/ or webresources. The class is abstract and has only
 * static members, so callers read the constants directly. Since every key is built in a static
 * initializer, a throwing builder call makes the whole class fail to initialize, and a field can
 * read another only if that one is declared above it.
 */
package com.elnovio.pl.config;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.LocalizedMultiDirKey;
import com.elnovio.modules.key.LocalizedMultiFileKey;
import com.elnovio.modules.key.LocalizedSingleFileKey;
import com.elnovio.modules.key.LocalizedVDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;

/**
 * @exclude
 */
public abstract class PLConfigResourceKeys extends CommonsConfigResourceKeys {

  /**
   * Single-directory key for the differences folder, the same path that holds the file named by
   * DIFFERENCES_XSD below.
   */
  public static final SingleDirKey DIFFERENCES_DIR =
          singleDir("differences", "config/differences").build();

  /**
   * Built with locked(), as is every .xsd key in this class, while most matching .xml keys are
   * left unlocked, so a schema and its data file carry different flags.
   */
  public static final SingleFileKey DIFFERENCES_XSD =
          file("Differences.xsd", "config/differences/Differences.xsd").locked().build();

  /**
   * Returns a new three-element array on each call, so a caller that sorts or overwrites entries
   * does not affect other callers. The three constants are inherited from
   * CommonsConfigResourceKeys rather than declared here. Because this is a method and not a static
   * field, it reads them only when called, after class initialization has set them.
   */
  public static ConfigResourceKey[] getDeployableResources() {
    return new ConfigResourceKey[]{GOSU_CLASSES_DIR, LIBRARIES_DIR, RULES_DIR};
  }

  /**
   * The abcontact and contact relationship keys name sibling files in config/addressbook, and only
   * the contact variant has a schema key.
   */
  public static final SingleFileKey ABCONTACT_RELATIONSHIP_CONFIG_XML =
          file("abcontact-relationship-config.xml", "config/addressbook/abcontact-relationship-config.xml").build();

  public static final SingleFileKey CONTACT_RELATIONSHIP_CONFIG_XML =
          file("contact-relationship-config.xml", "config/addressbook/contact-relationship-config.xml").build();

  public static final SingleFileKey CONTACT_RELATIONSHIP_CONFIG_XSD =
          file("contact-relationship-config.xsd", "config/addressbook/contact-relationship-config.xsd")
          .locked().build();

  public static final SingleFileKey CONTACT_SYNC_CONFIG_XSD =
          file("contact-sync-config.xsd", "config/addressbook/contact-sync-config.xsd")
              .locked().build();

  public static final SingleFileKey CONTACT_SYNC_CONFIG_XML =
        file("contact-sync-config.xml", "config/addressbook/contact-sync-config.xml")
            .build();

  public static final SingleFileKey CONTACT_SECURITY_CONFIG_XSD =
          file("contact-security-config.xsd", "config/addressbook/contact-security-config.xsd")
          .locked().build();

  public static final SingleFileKey CONTACT_SECURITY_CONFIG_XML =
          file("contact-security-config.xml", "config/addressbook/contact-security-config.xml")
          .build();

  /**
   * A localized multi-file key for fieldvalidators.xml, and on the next key a localized multi-dir
   * key for the folder that holds it.
   */
  public static final LocalizedMultiFileKey FIELDVALIDATORS_XML =
          localizedMultiFile("fieldvalidators.xml", "config/fieldvalidators/fieldvalidators.xml").build();

  public static final LocalizedMultiDirKey FIELDVALIDATORS_DIR =
      localizedMultiDir("fieldvalidators", "config/fieldvalidators").build();

  /**
   * Lives in the same folder as FIELDVALIDATORS_XML but is built with the unlocalized multiFile
   * factory, unlike its neighbours.
   */
  public static final MultiFileKey DATATYPES_XML =
          multiFile("datatypes.xml", "config/fieldvalidators/datatypes.xml").build();

  public static final SingleFileKey DATADISTRIBUTIONS_XSD =
          file("datadistributions.xsd", "config/datadistribution/datadistributions.xsd").locked().build();

  public static final SingleFileKey DATADISTRIBUTIONS_XML =
          file("datadistributions.xml", "config/datadistribution/datadistributions.xml").build();

  /**
   * Built with dir() rather than singleDir(), so it is typed VDirKey, the type that most directory
   * keys in this class use.
   */
  public static final VDirKey DISPLAYNAMES =
          dir("displaynames", "config/displaynames").build();

  public static final SingleFileKey LOOKUPTABLES_XML =
          file("lookuptables.xml", "config/lookuptables/lookuptables.xml").build();

  public static final SingleFileKey LOOKUPTABLES_XSD =
          file("lookuptables.xsd", "config/lookuptables/lookuptables.xsd").locked().build();

  /**
   * One of ten keys built with required(): this one and its schema, the suite, config and database
   * config files, the web directory, both quickjump files, collations and the nrules directory.
   */
  public static final SingleFileKey SCHEDULER_CONFIG_XML =
          file("scheduler-config.xml", "config/scheduler/scheduler-config.xml").required().build();

  public static final SingleFileKey SCHEDULER_CONFIG_XSD =
          file("scheduler-config.xsd", "config/scheduler/scheduler-config.xsd").locked().required().build();

  /**
   * Besides being required, the key is tied to the system property name gw.cfa.suite.config
   * through withOverridingSysProp. The name is an inline literal here, whereas the JSON and
   * Swagger keys near the end expose theirs as public String constants.
   */
  public static final SingleFileKey SUITE_CONFIG_XML =
          file("suite-config.xml", "config/suite/suite-config.xml").required()
            .withOverridingSysProp("gw.cfa.suite.config")
            .build();

  /**
   * This and the other import keys all sit under config/import/gen: the three CSV keys,
   * ROLE_PRIVILEGES_FILE, CONFIG_SERVICE_ADMIN_BOOTSTRAP_FILE and IMPORT_DIR, six paths in all
   * that must change together if that folder moves.
   */
  public static final SingleFileKey ACTIVITY_PATTERNS_FILE =
          file("activity-patterns.csv", "config/import/gen/activity-patterns.csv").build();

  public static final SingleFileKey AUTHORITY_LIMITS_FILE =
          file("authority-limits.csv", "config/import/gen/authority-limits.csv").build();
  public static final SingleFileKey ROLES_FILE =
          file("roles.csv", "config/import/gen/roles.csv").build();

  /**
   * Of the four config/security XML keys, the pl and app variants are locked, while
   * security-config.xml and security-zones.xml are not.
   */
  public static final SingleFileKey SECURITY_CONFIG_PL_XML =
      file("security-config-pl.xml", "config/security/security-config-pl.xml").locked().build();

  public static final SingleFileKey SECURITY_CONFIG_APP_XML =
    file("security-config-app.xml", "config/security/security-config-app.xml").locked().build();

  public static final SingleFileKey SECURITY_CONFIG_XML =
      file("security-config.xml", "config/security/security-config.xml").build();

  public static final SingleFileKey SECURITY_ZONES_FILE =
      file("security-zones.xml", "config/security/security-zones.xml").build();

  public static final SingleFileKey CONFIG_SERVICE_ADMIN_BOOTSTRAP_FILE =
      file("config-service-bootstrap.xml", "config/import/gen/config-service-bootstrap.xml").build();

  /**
   * Directory key whose path is the parent folder of the five CSV and bootstrap file keys declared
   * around it.
   */
  public static final VDirKey IMPORT_DIR =
          dir("import", "config/import/gen").build();

  public static final SingleFileKey ROLE_PRIVILEGES_FILE =
          file("roleprivileges.csv", "config/import/gen/roleprivileges.csv").build();

  /**
   * Required single file, whereas CONFIG_OVERRIDE_XML below is a multi-file key with its own
   * system property name, gw.cfa.config.override, and no required flag.
   */
  public static final SingleFileKey CONFIG_XML =
          file("config.xml", "config/config.xml").required().build();

  public static final MultiFileKey CONFIG_OVERRIDE_XML =
          multiFile("config-override.xml", "config/config-override.xml").withOverridingSysProp("gw.cfa.config.override").build();

  /**
   * The only key that combines multiFile with both required() and an overriding system property
   * name.
   */
  public static final MultiFileKey DATABASE_CONFIG_XML =
          multiFile("database-config.xml", "config/database-config.xml").required().withOverridingSysProp("gw.cfa.database.config").build();

  public static final SingleFileKey SEARCH_CONFIG_FILE =
          file("search-config.xml", "config/search/search-config.xml").build();

  public static final SingleFileKey SEARCH_CONFIG_XSD =
          file("search-config.xsd", "config/search/search-config.xsd").locked().build();

  public static final SingleFileKey TYPECODE_MAPPING_FILE =
      file("typecodemapping.xml", "config/typelists/mapping/typecodemapping.xml").build();

  /**
   * General templates directory; DB_TEMPLATES_DIR, TEMPLATE_PLUGINS_DIR and DATAEXTRACTION_DIR
   * below use subpaths of it, with names of the form templates/<sub>.
   */
  public static final VDirKey TEMPLATE_DIR =
          dir("templates", "config/templates").build();  
  public static final VDirKey WORKFLOW_CONFIG_DIR =
          dir("workflow", "config/workflow").build();
  /**
   * Required directory whose path contains those of WEB_TEMPLATES_DIR, WEB_HTML_TEMPLATES_DIR, the
   * quickjump pair and FOP_PRINT_CONFIG.
   */
  public static final VDirKey WEB_DIR =
          dir("web", "config/web").required().build();
  
  /**
   * Both stylesheet keys share config/tools/datamapping; PCFTOCSV_XSL uses the neighbouring
   * screenmapping folder.
   */
  public static final SingleFileKey DATA_MAPPING_TOGETHER = file("datamappingtogether.xsl", "config/tools/datamapping/datamappingtogether.xsl").build();
  public static final SingleFileKey TYPELIST_MAPPING_TOGETHER = file("typelistmappingtogether.xsl", "config/tools/datamapping/typelistmappingtogether.xsl").build();

  public static final SingleFileKey PCFTOCSV_XSL = file("pcftocsv.xsl", "config/tools/screenmapping/pcftocsv.xsl").build();
  
  /**
   * Unlike most keys, the path starts at plugins/ rather than config/, and the name itself
   * contains a slash.
   */
  public static final VDirKey DOCUMENTS_DIR =
          dir("files/documents", "plugins/document/files/documents").build();
  public static final VDirKey DB_TEMPLATES_DIR =
          dir("templates/database", "config/templates/database").locked().build();
  public static final VDirKey TEMPLATE_PLUGINS_DIR =
          dir("templates/plugins", "config/templates/plugins").build();
  public static final VDirKey DATAEXTRACTION_DIR =
          dir("templates/dataextraction", "config/templates/dataextraction").build();
  /**
   * Points at webresources at the top level, outside config/.
   */
  public static final VDirKey WEB_RESOURCES_DIR =
          dir("resources", "webresources").build();
  public static final VDirKey WEB_TEMPLATES_DIR =
          dir("web/templates", "config/web/templates").build();
  /**
   * Locked, like DB_TEMPLATES_DIR, while the other template directory keys are not.
   */
  public static final VDirKey WEB_HTML_TEMPLATES_DIR =
          dir("web/htmltemplates", "config/web/htmltemplates").locked().build();
  /**
   * Built with localizedVirtualDirectory, which gives a LocalizedVDirKey, the same factory that
   * the email and note template keys use.
   */
  public static final LocalizedVDirKey DOCUMENT_TEMPLATES =
          localizedVirtualDirectory("doctemplates", "config/resources/doctemplates").build();
  /**
   * An alias, not a second key: it holds the very same object as DOCUMENT_TEMPLATES, so == between
   * them is true and both carry the doctemplates path. It must stay below the field it copies,
   * because Java rejects a forward reference by simple name inside a static initializer.
   */
  public static final LocalizedVDirKey DOCUMENT_DESCRIPTORS = DOCUMENT_TEMPLATES;

  public static final LocalizedVDirKey EMAIL_TEMPLATES =
          localizedVirtualDirectory("emailtemplates", "config/resources/emailtemplates").build();
  /**
   * The same aliasing as DOCUMENT_DESCRIPTORS: one object reachable under two names.
   */
  public static final LocalizedVDirKey EMAIL_DESCRIPTORS = EMAIL_TEMPLATES;

  public static final LocalizedVDirKey NOTE_TEMPLATES =
          localizedVirtualDirectory("notetemplates", "config/resources/notetemplates").build();
  /**
   * Third alias of this kind, so NOTE_DESCRIPTORS == NOTE_TEMPLATES.
   */
  public static final LocalizedVDirKey NOTE_DESCRIPTORS = NOTE_TEMPLATES;

  /**
   * Locked, whereas SCRIPT_PARAMETERS_XML in the same folder is not.
   */
  public static final SingleFileKey RESOURCE_CONTEXT_MAP_XML =
          file("ResourceContextMap.xml", "config/resources/ResourceContextMap.xml").locked().build();
  public static final SingleFileKey SCRIPT_PARAMETERS_XML =
          file("ScriptParameters.xml", "config/resources/ScriptParameters.xml").build();

  /**
   * Localized file key whose schema, ZONE_CONFIG_XSD, lives under xsd/ and not beside it in
   * config/geodata, so changing the geodata path does not move the schema.
   */
  public static final LocalizedSingleFileKey ZONE_CONFIG_FILE =
          localizedFile("zone-config.xml", "config/geodata/zone-config.xml").build();
  public static final SingleFileKey ZONE_CONFIG_XSD =
          file("zone-config.xsd", "xsd/zone-config.xsd").locked().build();

  /**
   * The same split as the zone pair: localized XML under config/geodata and a locked schema under
   * xsd/.
   */
  public static final LocalizedSingleFileKey ADDRESS_CONFIG_FILE =
        localizedFile("address-config.xml", "config/geodata/address-config.xml").build();
  public static final SingleFileKey ADDRESS_CONFIG_XSD =
        file("address-config.xsd", "xsd/address-config.xsd").locked().build();
  public static final VDirKey GEODATA_DIR =
        dir("geodata", "config/geodata").build();

  /**
   * Both quickjump keys are required, and the schema is also locked.
   */
  public static final SingleFileKey QUICKJUMP_XML_FILE =
          file("quickjump-config.xml", "config/web/quickjump-config.xml").required().build();

  public static final SingleFileKey QUICKJUMP_XSD_FILE =
          file("quickjump-config.xsd", "config/web/quickjump-config.xsd").locked().required().build();

  /**
   * The path starts at gw/xsd rather than config/; GW_JSON_SCHEMA_ADDITIONS_XSD below uses the
   * same folder.
   */
  public static final SingleFileKey GW_SCHEMA_ADDITIONS_XSD =
          file("gw-schema-additions.xsd", "gw/xsd/gw/gw-schema-additions.xsd").locked().build();

  public static final SingleFileKey GW_JSON_SCHEMA_ADDITIONS_XSD = file("gw-json-schema-additions.xsd", "gw/xsd/gw/gw-json-schema-additions.xsd").locked().build();

  public static final VDirKey SMOKETESTS_DIR =
          dir("smoketests", "smoketests").build();
  /**
   * Named perfactions but pointing at toolkit/perf/smoketests, a path outside config/.
   */
  public static final VDirKey PERF_ACTIONS_DIR =
          dir("perfactions", "toolkit/perf/smoketests").build();

  /**
   * The only localized key built with required().
   */
  public static final LocalizedSingleFileKey COLLATIONS_XML =
          localizedFile("collations.xml", "config/locale/collations.xml").required().build();

  /**
   * The path starts at gsrc/ and not config/.
   */
  public static final SingleFileKey ADDRESSBOKEMESSGES_PROPERTIES =
          file("AddressBookMessages.properties", "gsrc/gw/plugin/integration/utils/AddressBookMessages.properties").build();  

  /**
   * Directory key on config itself, the folder that most other paths in this class start with.
   */
  public static final VDirKey CONFIG_ROOT =
          dir("config-root", "config").build();

  public static final SingleFileKey PLUGIN_CONFIG_XML =
          file("plugin-config.xml", "config/plugin/plugin-config.xml").build();

  public static final SingleFileKey FOP_PRINT_CONFIG =
          file("FOPPrint.config", "config/web/FOPPrint.config").build();

  /**
   * A subfolder of config/plugin, the folder that also holds PLUGIN_CONFIG_XML,
   * ExternalMappings.properties and ExternalTypes.lst.
   */
  public static final VDirKey PLUGIN_REGISTRY_DIR =
          dir("plugin/registry", "config/plugin/registry").build();

  public static final SingleFileKey MESSAGING_CONFIG_XML =
          file("messaging-config.xml", "config/messaging/messaging-config.xml").build();

  public static final SingleFileKey MESSAGING_CONFIG_XSD =
          file("messaging-config.xsd", "config/messaging/messaging-config.xsd").locked().build();

  public static final SingleFileKey INTEGRATION_CONFIG_XML =
          file("inbound-integration-config.xml", "config/integration/inbound-integration-config.xml").build();

  public static final SingleFileKey EXTERNAL_MAPPINGS_PROPERTIES =
          file("ExternalMappings.properties", "config/plugin/ExternalMappings.properties").build();

  public static final SingleFileKey EXTERNAL_TYPES_LST =
          file("ExternalTypes.lst", "config/plugin/ExternalTypes.lst").build();

  /**
   * Single work-queue file, paired with the multi-file override key below in the same folder.
   */
  public static final SingleFileKey WORK_QUEUE_CONFIG_FILE =
          file("work-queue.xml", "config/workqueue/work-queue.xml").build();

  public static final MultiFileKey WORK_QUEUE_CONFIG_OVERRIDE_FILE =
          multiFile("work-queue-override.xml", "config/workqueue/work-queue-override.xml").build();

  public static final SingleFileKey BATCH_PROCESS_CONFIG_FILE =
          file("batch-process-config.xml", "config/batchprocess/batch-process-config.xml").build();

  // Deserialization Whitelist / Blacklist
  public static final SingleFileKey SERIALIZATION_WHITELIST =
          file("serialization-whitelist.lst", "config/security/serialization-whitelist.lst").build();

  /**
   * Both list files sit next to the security XML keys in config/security, as do the two license
   * files below.
   */
  public static final SingleFileKey SERIALIZATION_BLACKLIST =
          file("serialization-blacklist.lst", "config/security/serialization-blacklist.lst").build();

  // License files.
  public static final SingleFileKey SS_WORD_LICENSE =
          file("word.lic", "config/security/word.lic").build();

  public static final SingleFileKey SS_EXCEL_LICENSE =
          file("excel.lic", "config/security/excel.lic").build();

  /**
   * Required directory key named nrules over config/rules. RULES_DIR, returned by
   * getDeployableResources, is a separate inherited constant.
   */
  public static final VDirKey NEW_RULE_DIR =
          dir("nrules", "config/rules").required().build();

  // Platform Field Validators
  /* config/fieldvalidators/ **/
  public static final VDirKey FIELD_VALIADATORS_COUNTRIES =
          dir("fieldvalidatorscountries", "config/fieldvalidators/fieldvalidatorcountries").build();

  public static final SingleFileKey PRELOAD_TXT =
          file("preload.txt", "config/startup/preload.txt").build();

  // SOLR config
  /* config/solr/ */
  public static final SingleFileKey SOLRSERVER_CONFIG_XML =
          file("solrserver-config.xml", "config/solr/solrserver-config.xml").build();

  /**
   * Directory key on config/solr, the folder that also holds SOLRSERVER_CONFIG_XML.
   */
  public static final VDirKey SOLR_DOC_CONFIG_DIR =
          dir("solr", "config/solr").build();

  /* config/phone/ */
  public static final SingleDirKey PHONE_DIR =
      singleDir("phone", "config/phone").build();
  /**
   * Each phone metadata file lives inside PHONE_DIR's folder, and PHONE_PROTOCOL_BUFFER_DATA names
   * its data subfolder as a second SingleDirKey.
   */
  public static final SingleFileKey PHONE_METADATA_XML =
      file("PhoneNumberMetaData.xml", "config/phone/PhoneNumberMetaData.xml").build();
  public static final SingleFileKey PHONE_METADATA_ALTERNATE_XML =
      file("PhoneNumberAlternateFormats.xml", "config/phone/PhoneNumberAlternateFormats.xml").build();
  public static final SingleFileKey PHONE_METADATA_SHORT_NUMBER_XML =
      file("ShortNumberMetadata.xml", "config/phone/ShortNumberMetadata.xml").build();
  public static final SingleFileKey PHONE_METADATA_XML_FOR_TEST =
      file("PhoneNumberMetaDataForTesting.xml", "config/phone/PhoneNumberMetaDataForTesting.xml").build();
  public static final SingleDirKey PHONE_PROTOCOL_BUFFER_DATA =
      singleDir("data", "config/phone/data").build();

  /**
   * The path starts at deploy/WEB-INF/services, outside config/.
   */
  public static final VDirKey WEB_SERVICES_DIR = dir("services", "deploy/WEB-INF/services").build();

  public static final VDirKey PLUGINS_DIR = dir("plugins", "plugins").build();

  public static final MultiFileKey PROHIBITED_USAGES_FILES =
      multiFile("prohibited_usages.txtx", "config/prohibited_usages/prohibited_usages.txt").build();

  public static final SingleFileKey VENDOR_SERVICE_TREE =
      file("vendorservicetree.xml", "config/sampledata/vendorservicetree.xml").build();

  /* config/osgi */
  public static final SingleFileKey PLATFORM_OSGI_FRAMEWORK_PROPERTIES =
      file("platform_framework.properties", "config/osgi/platform_framework.properties")
          .desc("Platform properties for initializing the OSGi framework")
          .build();
  /**
   * Like the platform key above, it carries a desc() string; the two OSGi keys differ only in
   * name, path and description.
   */
  public static final SingleFileKey OSGI_FRAMEWORK_PROPERTIES =
      file("framework.properties", "config/osgi/framework.properties")
          .desc("Configurable application specific properties for initializing the OSGi framework")
          .build();

  /* config/verify_resources */
  public static final SingleFileKey VERIFY_RESOURCES_KNOWN_GX_BREAKS =
      file("GxModelKnownBreaks.txt", "config/verify_resources/GxModelKnownBreaks.txt")
          .desc("Files for which error/warnings will be ignored while verifying Gx Models.")
          .build();
  /**
   * The verify-resources pair share one folder and use desc() text to tell which known-break list
   * each one holds.
   */
  public static final SingleFileKey VERIFY_RESOURCES_KNOWN_BREAKS =
      file("KnownBreaks.txt", "config/verify_resources/KnownBreaks.txt")
          .desc("Files for which error/warnings will be ignored while verifying resources.")
          .build();

  /**
   * Public so other code can use the same system property name that JSON_SCHEMA_DIR_KEY passes to
   * withOverridingSysProp. It sits above the key because the key's initializer reads it by simple
   * name.
   */
  public static final String GW_JSON_SCHEMA_CONFIG_OVERRIDE_PROP = "gw.json.schema.config.override";

  public static final VDirKey JSON_SCHEMA_DIR_KEY =
    dir("integration/schemas", "config/integration/schemas")
      .withOverridingSysProp(GW_JSON_SCHEMA_CONFIG_OVERRIDE_PROP)
      .desc("Source directory for json schema files")
      .build();

  /**
   * Same pattern as the schema property: the constant comes first, then the directory key that
   * passes it.
   */
  public static final String GW_JSON_MAPPING_CONFIG_OVERRIDE_PROP = "gw.json.mapping.config.override";

  public static final VDirKey JSON_MAPPING_DIR_KEY =
    dir("integration/mappings", "config/integration/mappings")
      .withOverridingSysProp(GW_JSON_MAPPING_CONFIG_OVERRIDE_PROP)
      .desc("Source directory for json mapping files")
      .build();

  /**
   * Property name read by JSON_FILTERS_DIR_KEY below, so it must stay declared above that key.
   */
  public static final String GW_JSON_FILTER_CONFIG_OVERRIDE_PROP = "gw.json.filter.config.override";

  public static final VDirKey JSON_FILTERS_DIR_KEY =
    dir("integration/filters", "config/integration/filters")
      .withOverridingSysProp(GW_JSON_FILTER_CONFIG_OVERRIDE_PROP)
      .desc("Source directory for filter specification files")
      .build();

  /**
   * Property name read by SWAGGER_DIR below, declared first for the same forward-reference reason.
   */
  public static final String GW_SWAGGER_CONFIG_OVERRIDE_PROP = "gw.swagger.config.override";

  public static final VDirKey SWAGGER_DIR =
    dir("integration/apis", "config/integration/apis")
      .withOverridingSysProp(GW_SWAGGER_CONFIG_OVERRIDE_PROP)
      .desc("Source directory for Swagger schema definitions")
      .build();

  /**
   * Parent directory of the four integration directories above, and it has no overriding system
   * property of its own.
   */
  public static final VDirKey INTEGRATION_DIR_KEY = dir("integration", "config/integration").desc("Source directory for integration files").build();

  /**
   * Its path is inside the folder that JSON_SCHEMA_DIR_KEY names, but it is a separate key with no
   * system property of its own.
   */
  public static final SingleFileKey JSON_SCHEMA_RESERVED_WORDS = file("schema_reserved_words.txt", "config/integration/schemas/schema_reserved_words.txt").desc("List of reserved words that should not be used as json schema property names").build();

  /**
   * The schema and API version keys are multi-file keys whose first argument is a dotted name, not
   * the file name versions.json.
   */
  public static final MultiFileKey SCHEMAS_VERSIONS_KEY = multiFile("schema.versions", "config/integration/schemas/versions.json")
    .build();

  public static final MultiFileKey SWAGGER_VERSIONS_KEY = multiFile("api.versions", "config/integration/apis/versions.json")
    .build();

  /**
   * Config service file sits directly in config/, unlike CONFIG_SERVICE_ADMIN_BOOTSTRAP_FILE under
   * config/import/gen.
   */
  public static final SingleFileKey CONFIG_SERVICE_CONFIGURATION = file("config-service.yml", "config/config-service.yml").desc("Config Service configuration file").build();
}
