/*
 * Defines a catalogue of public static final keys, each built once at class initialization. Each
 * key is built by an inherited factory (file, dir, singleDir, multiFile, localizedFile and
 * similar) given a short name and a path string. Optional flags such as locked(), required(),
 * desc(...) or withOverridingSysProp(...) are then chained, followed by build(). One static method
 * groups three inherited keys. DOCUMENT_DESCRIPTORS, EMAIL_DESCRIPTORS and NOTE_DESCRIPTORS are
 * not built; they point to the same objects as the matching *_TEMPLATES keys. They must stay
 * declared after those keys, because Java rejects a simple-name forward reference to a static
 * field in an initializer.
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
 * Preconfigured keys to configuration-related files and folders.
 */
public abstract class PLConfigResourceKeys extends CommonsConfigResourceKeys {

  /** /config/differences/ */
  public static final SingleDirKey
      DIFFERENCES_DIR = singleDir("differences", "config/differences").build();

  /** /config/differences/Differences.xsd */
  public static final SingleFileKey
      DIFFERENCES_XSD = file("Differences.xsd","config/differences/Differences.xsd").locked().build();

  /**
   * Returns the deployable set as a new three-element array on every call, in the order
   * GOSU_CLASSES_DIR, LIBRARIES_DIR, RULES_DIR. All three are inherited from the superclass, and
   * none of the keys declared in this class is part of the set, not even NEW_RULE_DIR for
   * config/rules.
   */
  public static ConfigResourceKey[] getDeployableResources() {
    // Building the array inside the method means a caller that sorts or overwrites entries cannot
    // change what the next caller sees. The inherited keys are already initialized here, because
    // Java initializes a superclass before its subclass.
    return new ConfigResourceKey[]{GOSU_CLASSES_DIR, LIBRARIES_DIR, RULES_DIR};
  }

  /** /config/addressbook/abcontact-relationship-config.xml */
  public static final SingleFileKey
          ABCONTACT_RELATIONSHIP_CONFIG_XML = file("abcontact-relationship-config.xml", "config/addressbook/abcontact-relationship-config.xml").build();

  /** /config/addressbook/contact-relationship-config.xml */
  public static final SingleFileKey
          CONTACT_RELATIONSHIP_CONFIG_XML = file("contact-relationship-config.xml", "config/addressbook/contact-relationship-config.xml").build();

  /** /config/addressbook/contact-relationship-config.xsd */
  public static final SingleFileKey
      CONTACT_RELATIONSHIP_CONFIG_XSD = file("contact-relationship-config.xsd", "config/addressbook/contact-relationship-config.xsd").locked().build();

  /** /config/addressbook/contact-sync-config.xsd */
  public static final SingleFileKey
      CONTACT_SYNC_CONFIG_XSD = file("contact-sync-config.xsd", "config/addressbook/contact-sync-config.xsd").locked().build();

  /** /config/addressbook/contact-sync-config.xml */
  public static final SingleFileKey
      CONTACT_SYNC_CONFIG_XML = file("contact-sync-config.xml", "config/addressbook/contact-sync-config.xml").build();

  /** /config/addressbook/contact-security-config.xsd */
  public static final SingleFileKey
          CONTACT_SECURITY_CONFIG_XSD = file("contact-security-config.xsd", "config/addressbook/contact-security-config.xsd").locked().build();

  /** /config/addressbook/contact-security-config.xml */
  public static final SingleFileKey
          CONTACT_SECURITY_CONFIG_XML = file("contact-security-config.xml", "config/addressbook/contact-security-config.xml").build();

  /** /config/fieldvalidators/fieldvalidators.xml */
  public static final LocalizedMultiFileKey
      FIELDVALIDATORS_XML = localizedMultiFile( "fieldvalidators.xml", "config/fieldvalidators/fieldvalidators.xml").build();

  /** /config/fieldvalidators */
  public static final LocalizedMultiDirKey
      FIELDVALIDATORS_DIR = localizedMultiDir( "fieldvalidators", "config/fieldvalidators").build();

  /** /config/fieldvalidators/datatypes.xml */
  public static final MultiFileKey
      DATATYPES_XML = multiFile( "datatypes.xml", "config/fieldvalidators/datatypes.xml").build();

  /** /config/datadistribution/datadistributions.xsd */
  public static final SingleFileKey
      DATADISTRIBUTIONS_XSD = file("datadistributions.xsd", "config/datadistribution/datadistributions.xsd").locked().build();

  /** /config/datadistribution/datadistributions.xml */
  public static final SingleFileKey
      DATADISTRIBUTIONS_XML = file("datadistributions.xml", "config/datadistribution/datadistributions.xml").build();

  /** xsd/metadata/datamodel.xsd */
  public static final SingleFileKey
      DATAMODEL_XSD = file("datamodel.xsd", "xsd/metadata/datamodel.xsd").locked().build();

  /** /config/displaynames */
  public static final VDirKey
      DISPLAYNAMES = dir("displaynames", "config/displaynames").build();

  /** /config/lookuptables/lookuptables.xml */
  public static final SingleFileKey
      LOOKUPTABLES_XML = file("lookuptables.xml", "config/lookuptables/lookuptables.xml").build();

  /** /config/lookuptables/lookuptables.xsd */
  public static final SingleFileKey
      LOOKUPTABLES_XSD = file("lookuptables.xsd", "config/lookuptables/lookuptables.xsd").locked().build();

  /** /config/scheduler/scheduler-config.xml */
  public static final SingleFileKey
      SCHEDULER_CONFIG_XML = file("scheduler-config.xml", "config/scheduler/scheduler-config.xml").required().build();

  /** /config/scheduler/scheduler-config.xsd */
  public static final SingleFileKey
      SCHEDULER_CONFIG_XSD = file("scheduler-config.xsd", "config/scheduler/scheduler-config.xsd").locked().required().build();

  /** /config/xml/schemalocations.xml */
  public static final SingleFileKey
      SCHEMA_LOCATIONS_XML = file("schemalocations.xml", "config/xml/schemalocations.xml").required().build();

  /** /config/suite/suite-config.xml */
  public static final SingleFileKey
      SUITE_CONFIG_XML = file("suite-config.xml", "config/suite/suite-config.xml").required().build();

  /** /config/import/gen/activity-patterns.csv */
  public static final SingleFileKey
      ACTIVITY_PATTERNS_FILE = file("activity-patterns.csv", "config/import/gen/activity-patterns.csv").build();

  /** /config/import/gen/authority-limits.csv */
  public static final SingleFileKey
      AUTHORITY_LIMITS_FILE = file("authority-limits.csv", "config/import/gen/authority-limits.csv").build();

  /** /config/import/gen/roles.csv */
  public static final SingleFileKey
      ROLES_FILE = file("roles.csv", "config/import/gen/roles.csv").build();

  /** /config/security/security-config.xml */
  public static final SingleFileKey
      SECURITY_CONFIG_XML = file("security-config.xml", "config/security/security-config.xml").build();

  /** /config/security/security-zones.xml */
  public static final SingleFileKey
      SECURITY_ZONES_FILE = file("security-zones.xml", "config/security/security-zones.xml").build();

  /** /config/import/gen */
  public static final VDirKey
      IMPORT_DIR = dir("import", "config/import/gen").build();

  /** /config/import/gen/roleprivileges.csv */
  public static final SingleFileKey
      ROLE_PRIVILEGES_FILE = file("roleprivileges.csv", "config/import/gen/roleprivileges.csv").build();

  /** /config/config.xml */
  public static final SingleFileKey
      CONFIG_XML = file("config.xml", "config/config.xml").required().build();

  /** /config/config-override.xml */
  public static final MultiFileKey
      CONFIG_OVERRIDE_XML = multiFile( "config-override.xml", "config/config-override.xml").withOverridingSysProp("gw.cfa.config.override").build();

  /** /config/database-config.xml */
  public static final MultiFileKey
      DATABASE_CONFIG_XML = multiFile( "database-config.xml", "config/database-config.xml").required().withOverridingSysProp("gw.cfa.database.config").build();

  /** /config/search/search-config.xml */
  public static final SingleFileKey
      SEARCH_CONFIG_FILE = file("search-config.xml", "config/search/search-config.xml").build();

  /** /config/search/search-config.xsd */
  public static final SingleFileKey
      SEARCH_CONFIG_XSD = file("search-config.xsd", "config/search/search-config.xsd").locked().build();

  /** /config/typelists/mapping/typecodemapping.xml */
  public static final SingleFileKey
      TYPECODE_MAPPING_FILE = file("typecodemapping.xml", "config/typelists/mapping/typecodemapping.xml").build();

  /** /config/templates */
  public static final VDirKey
          TEMPLATE_DIR = dir("templates", "config/templates").build();

  /** /config/workflow */
  public static final VDirKey
      WORKFLOW_CONFIG_DIR = dir("workflow", "config/workflow").build();

  /** /config/web */
  public static final VDirKey
      WEB_DIR = dir("web", "config/web").required().build();

  /** /config/tools/datamapping/datamappingtogether.xsl */
  public static final SingleFileKey
          DATA_MAPPING_TOGETHER = file("datamappingtogether.xsl", "config/tools/datamapping/datamappingtogether.xsl").build();

  /** /config/tools/datamapping/typelistmappingtogether.xsl */
  public static final SingleFileKey
          TYPELIST_MAPPING_TOGETHER = file("typelistmappingtogether.xsl", "config/tools/datamapping/typelistmappingtogether.xsl").build();

  /** /config/tools/screenmapping/pcftocsv.xsl */
  public static final SingleFileKey
          PCFTOCSV_XSL = file("pcftocsv.xsl", "config/tools/screenmapping/pcftocsv.xsl").build();

  /** /plugins/document/files/documents */
  public static final VDirKey
          DOCUMENTS_DIR = dir("files/documents", "plugins/document/files/documents").build();

  /** /config/templates/database */
  public static final VDirKey
          DB_TEMPLATES_DIR = dir("templates/database", "config/templates/database").locked().build();

  /** /config/templates/plugins */
  public static final VDirKey
          TEMPLATE_PLUGINS_DIR = dir("templates/plugins", "config/templates/plugins").build();

  /** /config/templates/dataextraction */
  public static final VDirKey
          DATAEXTRACTION_DIR = dir("templates/dataextraction", "config/templates/dataextraction").build();

  /** /webresources */
  public static final VDirKey
          WEB_RESOURCES_DIR = dir("resources", "webresources").build();

  /** /config/web/templates */
  public static final VDirKey
          WEB_TEMPLATES_DIR = dir("web/templates", "config/web/templates").build();

  /** /config/resources/doctemplates */
  public static final LocalizedVDirKey
          DOCUMENT_TEMPLATES = localizedVirtualDirectory("doctemplates", "config/resources/doctemplates").build();

  /** /config/resources/doctemplates */
  public static final LocalizedVDirKey
          DOCUMENT_DESCRIPTORS = DOCUMENT_TEMPLATES;

  /** /config/resources/emailtemplates */
  public static final LocalizedVDirKey
          EMAIL_TEMPLATES = localizedVirtualDirectory("emailtemplates", "config/resources/emailtemplates").build();

  /** /config/resources/emailtemplates */
  public static final LocalizedVDirKey
          EMAIL_DESCRIPTORS = EMAIL_TEMPLATES;

  /** /config/resources/notetemplates */
  public static final LocalizedVDirKey
          NOTE_TEMPLATES = localizedVirtualDirectory("notetemplates", "config/resources/notetemplates").build();

  /** /config/resources/notetemplates */
  public static final LocalizedVDirKey
          NOTE_DESCRIPTORS = NOTE_TEMPLATES;

  /** /config/resources/ResourceContextMap.xml */
  public static final SingleFileKey
          RESOURCE_CONTEXT_MAP_XML = file("ResourceContextMap.xml", "config/resources/ResourceContextMap.xml").locked().build();

  /** /config/resources/ScriptParameters.xml */
  public static final SingleFileKey
          SCRIPT_PARAMETERS_XML = file("ScriptParameters.xml", "config/resources/ScriptParameters.xml").build();

  /** /config/geodata/zone-config.xml */
  public static final LocalizedSingleFileKey
          ZONE_CONFIG_FILE = localizedFile("zone-config.xml", "config/geodata/zone-config.xml").build();

  /** /xsd/zone-config.xsd */
  public static final SingleFileKey
          ZONE_CONFIG_XSD = file("zone-config.xsd", "xsd/zone-config.xsd").locked().build();

  /** /config/geodata/address-config.xml */
  public static final LocalizedSingleFileKey
          ADDRESS_CONFIG_FILE = localizedFile("address-config.xml", "config/geodata/address-config.xml").build();

  /** /xsd/address-config.xsd */
  public static final SingleFileKey
          ADDRESS_CONFIG_XSD = file("address-config.xsd", "xsd/address-config.xsd").locked().build();

  /** /config/geodata */
  public static final VDirKey
          GEODATA_DIR = dir("geodata", "config/geodata").build();

  /** /config/web/quickjump-config.xml */
  public static final SingleFileKey
          QUICKJUMP_XML_FILE = file("quickjump-config.xml", "config/web/quickjump-config.xml").required().build();

  /** /config/web/quickjump-config.xsd */
  public static final SingleFileKey
          QUICKJUMP_XSD_FILE = file("quickjump-config.xsd", "config/web/quickjump-config.xsd").locked().required().build();

  /** /smoketests */
  public static final VDirKey
          SMOKETESTS_DIR = dir("smoketests", "smoketests").build();


  /** /toolkit/perf/smoketests */
  public static final VDirKey
          PERF_ACTIONS_DIR = dir("perfactions", "toolkit/perf/smoketests").build();

  /** /config/locale/collations.xml */
  public static final LocalizedSingleFileKey
      COLLATIONS_XML = localizedFile("collations.xml", "config/locale/collations.xml").required().build();

  /** gsrc/gw/plugin/integration/utils/AddressBookMessages.properties */
  public static final SingleFileKey
         ADDRESSBOKEMESSGES_PROPERTIES = file("AddressBookMessages.properties", "gsrc/gw/plugin/integration/utils/AddressBookMessages.properties").build();

  /** /config */
  public static final VDirKey
      CONFIG_ROOT = dir("config-root", "config").build();

  /** /config/plugin/plugin-config.xml */
  public static final SingleFileKey
      PLUGIN_CONFIG_XML = file("plugin-config.xml", "config/plugin/plugin-config.xml").build();

  /** /config/plugin/registry */
  public static final VDirKey
      PLUGIN_REGISTRY_DIR = dir("plugin/registry", "config/plugin/registry").build();

  /** /config/messaging/messaging-config.xml */
  public static final SingleFileKey
      MESSAGING_CONFIG_XML = file("messaging-config.xml", "config/messaging/messaging-config.xml").build();

  /** /config/integration/inbound-integration-config.xml */
  public static final SingleFileKey
      INTEGRATION_CONFIG_XML = file("inbound-integration-config.xml", "config/integration/inbound-integration-config.xml").build();

  /** /config/plugin/ExternalMappings.properties */
  public static final SingleFileKey
    EXTERNAL_MAPPINGS_PROPERTIES = file("ExternalMappings.properties", "config/plugin/ExternalMappings.properties").build();

  /** /config/plugin/ExternalTypes.lst */
  public static final SingleFileKey
      EXTERNAL_TYPES_LST = file("ExternalTypes.lst", "config/plugin/ExternalTypes.lst").build();

  /** /config/workqueue/work-queue.xml */
  public static final SingleFileKey
          WORK_QUEUE_CONFIG_FILE = file("work-queue.xml", "config/workqueue/work-queue.xml").build();

  /** /config/rules */
  public static final VDirKey
          NEW_RULE_DIR = dir("nrules", "config/rules").required().build();

  /** /config/fieldvalidators/fieldvalidatorcountries */
  public static final VDirKey
          FIELD_VALIADATORS_COUNTRIES = dir("fieldvalidatorscountries", "config/fieldvalidators/fieldvalidatorcountries").build();

  /** /config/startup/preload.txt */
  public static final SingleFileKey
          PRELOAD_TXT = file("preload.txt", "config/startup/preload.txt").build();

  /** /config/solr/solrserver-config.xml */
  public static final SingleFileKey
      SOLRSERVER_CONFIG_XML = file("solrserver-config.xml", "config/solr/solrserver-config.xml").build();

  /** /config/solr */
  public static final VDirKey
          SOLR_DOC_CONFIG_DIR = dir("solr", "config/solr").build();

  /** /config/phone/ */
  public static final SingleDirKey
          PHONE_DIR = singleDir("phone", "config/phone").build();

  /** /config/phone/PhoneNumberMetaData.xml */
  public static final SingleFileKey
          PHONE_METADATA_XML = file("PhoneNumberMetaData.xml", "config/phone/PhoneNumberMetaData.xml").build();

  /** /config/phone/PhoneNumberAlternateFormats.xml */
  public static final SingleFileKey
          PHONE_METADATA_ALTERNATE_XML = file("PhoneNumberAlternateFormats.xml", "config/phone/PhoneNumberAlternateFormats.xml").build();

  /** /config/phone/PhoneNumberMetaDataForTesting.xml */
  public static final SingleFileKey
          PHONE_METADATA_XML_FOR_TEST = file("PhoneNumberMetaDataForTesting.xml", "config/phone/PhoneNumberMetaDataForTesting.xml").build();

  /** /config/phone/data */
  public static final SingleDirKey
          PHONE_PROTOCOL_BUFFER_DATA = singleDir("data", "config/phone/data").build();

  /** /deploy/WEB-INF/services */
  public static final VDirKey
          WEB_SERVICES_DIR = dir("services", "deploy/WEB-INF/services").build();

  /** /plugins */
  public static final VDirKey
          PLUGINS_DIR = dir("plugins", "plugins").build();

  /** /etc/jetty.properties */
  public static final SingleFileKey
          JETTY_PROPERTIES_FILE = file("jetty.properties", "etc/jetty.properties").build();

  /** /config/prohibited_usages/prohibited_usages.txt */
  public static final MultiFileKey
          PROHIBITED_USAGES_FILES = multiFile( "prohibited_usages.txtx", "config/prohibited_usages/prohibited_usages.txt").build();

  /** /config/sampledata/vendorservicetree.xml */
  public static final SingleFileKey
          VENDOR_SERVICE_TREE = file("vendorservicetree.xml", "config/sampledata/vendorservicetree.xml").build();

  /** /config/osgi/platform_framework.properties */
  public static final SingleFileKey
      PLATFORM_OSGI_FRAMEWORK_PROPERTIES = file("platform_framework.properties", "config/osgi/platform_framework.properties").desc("Platform properties for initializing the OSGi framework").build();

  /** /config/osgi/framework.properties */
  public static final SingleFileKey
      OSGI_FRAMEWORK_PROPERTIES = file("framework.properties", "config/osgi/framework.properties").desc("Configurable application specific properties for initializing the OSGi framework").build();

}
