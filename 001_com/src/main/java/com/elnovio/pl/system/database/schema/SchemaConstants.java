/*
 * Holds system-parameter names and checksum-key prefixes as static strings. A single lazily
 * created instance derives every table-name prefix from the enabled product's code by appending
 * letters, such as "st" for staging or "t" for shadow. Name builders either join a prefix, an
 * underscore and an entity name, or replace everything before the first underscore of an existing
 * name. Most builders then lowercase the result; getTableNameFromNameInDMFiles and the raw prefix
 * getters do not.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.product.GWProduct;

import gw.entity.ITypeList;

/**
 * Holds schema constants used by the schema upgrader, such as system parameter names and
 * product-specific table name prefixes.
 */
public final class SchemaConstants {
  private static SchemaConstants _constants = null;
  private String _databaseTablePrefix;

  /**
   * Synchronized so that concurrent first calls create only one instance; the enabled product is
   * read once, and later calls reuse that instance.
   */
  public static synchronized SchemaConstants getConstants() {
    if (_constants == null)
      _constants = new SchemaConstants(GWProduct.getEnabledProduct());
    return _constants;
  }

  SchemaConstants(GWProduct product) {
    _databaseTablePrefix = product.getProductCode();
  }

  public static final String SYSTEM_PARAMETER_TABLE_NAME_COLUMN = "name";
  public static final String SYSTEM_PARAMETER_TABLE_VALUE_COLUMN = "value";

  public static final String SCHEMA_VERSION_PARAMETER = "schemaversion";
  public static final String MAJOR_VERSION_PARAMETER = "schemamajorversion";
  public static final String DATAMODEL_VERSION_PARAMETER = "datamodelschemaversion";
  public static final String PLATFORM_DATAMODEL_VERSION_PARAMETER = "platformdatamodelschemaversion";
  public static final String DATAMODEL_CHECKSUM_PARAMETER = "datamodelschemachecksum";
  public static final String DATAMODEL_EXTENSIONS_VERSION_PARAMETER = "customschemaversion";
  public static final String DATAMODEL_EXTENSIONS_CHECKSUM_PARAMETER = "customschemachecksum";
  public static final String TYPELIST_CHECKSUM_PARAMETER = "typelistchecksum";
  public static final String TYPELIST_EXTENSIONS_CHECKSUM_PARAMETER = "customtypelistschecksum";
  public static final String LOCALIZATION_CHECKSUM_PARAMETER = "localizationchecksum";
  public static final String DATABASE_SEARCH_FUNCTION_PARAMETER = "DatabaseSearchFunction";
  public static final String LINGUISTIC_SEARCH_STRENGTH_PARAMETER = "LinguisticSearchStrength";
  public static final String LINGUISTIC_SEARCH_COLLATION_PARAMETER = "LinguisticSearchCollation";
  public static final String ORA_DENORM_JAVA_CHKSUM_PARAMETER = "ConfigOraSearchSourceChksum"; // for Oracle

  public static final String ENCRYPTION_PARAMETER = "encryptionid";

  public static final String DATAMODEL_FILE_CHECKSUM_PREFIX = "chksum_dm_";
  public static final String DATAMODEL_EXTENSION_FILE_CHECKSUM_PREFIX = "chksum_dme_";
  public static final String TYPELIST_FILE_CHECKSUM_PREFIX = "chksum_tl_";
  public static final String TYPELIST_EXTENSION_FILE_CHECKSUM_PREFIX = "chksum_tle_";
  public static final String PERMANENT_CONFIG_PARAMETER_PREFIX = "config_param_";

  public static final String ARCHIVE_ENABLED = "ArchiveEnabled";

  /**
   * Example with product code "cc": "cc_Claim" becomes "ccst_Claim", then "ccst_claim".
   */
  public String transformTableToStagingTable(String tablename)
  {
    String stagingTablePrefix = getStagingTablePrefix();
    return format(switchPrefix(stagingTablePrefix, tablename));
  }

  /**
   * The staging and typelist prefixes are tested first; any other name gets the plain shadow
   * prefix. Example with code "cc": "ccst_x" becomes "ccts_x", "cctl_x" becomes "cctt_x", and
   * "cc_x" becomes "cct_x". The startsWith checks are case-sensitive.
   */
  public String transformTableToShadowTable(String tablename)
  {
    String shadowPrefix;
    if (tablename.startsWith(getStagingTablePrefix())) {
      shadowPrefix = getShadowStagingTablePrefix();
    }
    else if (tablename.startsWith(getTypeListTablePrefix())) {
      shadowPrefix = getShadowTypeListTablePrefix();
    }
    else {
      shadowPrefix = getShadowTablePrefix();
    }
    return format(switchPrefix(shadowPrefix, tablename));
  }

  /**
   * The temp prefix is the fixed "XX", so "cc_foo" becomes "xx_foo" after lowercasing.
   */
  public String transformTableToTempTable(String tablename)
  {
    return format(switchPrefix(this.getTempTablePrefix(), tablename));
  }

  public String getTableName(String entityname) {
    return format(getTablePrefix() + "_" + entityname);
  }

  public String getShadowTableName(String entityname) {
    return format(getShadowTablePrefix() + "_" + entityname);
  }

  public String getStagingTableName(String entityname) {
    return format(getStagingTablePrefix() + "_" + entityname);
  }

  /**
   * The typelist must be an ITypeListTypeInternal, or the cast throws ClassCastException.
   */
  public String getTypeListTableName(ITypeList<?> typelist)
  {
    return format(getTypeListTablePrefix() + "_" + ((ITypeListTypeInternal) typelist).getTableName());
  }
  
  public String transformTypelistTableToShadowTable(String typelistTableName) {
    return format(switchPrefix(this.getShadowTypeListTablePrefix(), typelistTableName));
  }



  /**
   * Takes a table name as it shows up in the DataModel file and returns the prefixed database table name,
   * or null if the entity has no table name.
   */
  public String getTableNameFromNameInDMFiles(EntityNodeBase objectData) {
    // The extension check runs before the "st_" check. A name already starting with "st_" gets the
    // bare prefix with no extra underscore, so "st_foo" becomes "ccst_foo" and "foo" becomes
    // "cc_foo". None of these results are lowercased.
    String dmTableName = objectData.getTableName();
    if (dmTableName == null) {
      return null;
    }
    else if (objectData.isCustomerExtension()) {
      // Special case - the tables that are for extension array entities.
      return getExtensionArrayTablePrefix() + "_" + dmTableName;
    }
    else if (dmTableName.startsWith("st_")) {
      return getTablePrefix() + dmTableName;
    }
    else {
      return getTablePrefix() + "_" + dmTableName;
    }
  }

  public String getTablePrefix() { return _databaseTablePrefix; }
  public String getStagingTablePrefix() { return getTablePrefix() + "st"; }
  public String getTypeListTablePrefix() {return getTablePrefix() + "tl";}

  public String getShadowTablePrefix() { return getTablePrefix() + "t"; }
  /**
   * These package-private shadow variants extend the shadow prefix, so with code "cc" they are
   * "cctt", "ccts" and "cctx".
   */
  String getShadowTypeListTablePrefix() { return getShadowTablePrefix() + "t"; }
  String getShadowStagingTablePrefix() { return getShadowTablePrefix() + "s"; }
  String getShadowExtensionArrayTablePrefix() { return getShadowTablePrefix() + "x"; }
  String getTempTablePrefix() { return "XX"; }

  /** Raw prefix for all the names of tables for rows from extension array entities **/
  public String getExtensionArrayTablePrefix() { return getTablePrefix() + "x"; }
  /** Raw prefix for all the names of extension array entities **/
  public String getExtensionArrayEntityPrefix() { return getTablePrefix() + "x"; }

  /**
   * Lists both prefixes, with the plain product prefix first and the extension-array prefix
   * second.
   */
  public String[] getApplicationTablePrefixes() {
    return new String[] { getTablePrefix(), getExtensionArrayTablePrefix() };
  }

  // Replaces everything before the first underscore with the new prefix
  private String switchPrefix(String newPrefix, String tablename) {
    // The name must contain an underscore; otherwise indexOf returns -1 and substring(-1) throws
    // StringIndexOutOfBoundsException. The underscore is kept, so only the part before it is
    // replaced.
    int i = tablename.indexOf("_");
    return newPrefix + tablename.substring(i);
  }

  private String format(String tablename) {
    return tablename.toLowerCase();
  }
}
