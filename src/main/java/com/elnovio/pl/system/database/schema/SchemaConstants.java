package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.Version;

import gw.entity.ITypeList;

/**
 * Names and conventions of the database schemas
 */
public final class SchemaConstants {
  /**
   * Created lazily and only through the synchronized getConstants. The package-private constructor
   * still lets this package make other instances.
   */
  private static SchemaConstants _constants = null;

  private final String _databaseTablePrefix;

  /**
   * Name of the column in the "st_systemparameter" and "st_checksum" table which holds the parameter name.
   */
  public static final String SYSTEM_PARAMETER_TABLE_NAME_COLUMN = "name";

  /**
   * Name of the column in the "st_systemparameter" and "st_checksum" table which holds the parameter value.
   */
  public static final String SYSTEM_PARAMETER_TABLE_VALUE_COLUMN = "value";

  /**
   * Parameter used for both Schema version & Codebase version.
   */
  public static final String SCHEMA_VERSION_PARAMETER = "schemaversion";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the application schema's major version.
   */
  public static final String APPLICATION_MAJOR_VERSION_PARAMETER = "schemamajorversion";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the application schema's first level minor version.
   */
  public static final String APPLICATION_MINOR_VERSION_PARAMETER = "datamodelschemaversion";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the platform schema's major version.
   */
  public static final String PLATFORM_MAJOR_VERSION_PARAMETER = "platformmajorschemaversion";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the platform schema's first level minor version.
   */
  public static final String PLATFORM_MINOR_VERSION_PARAMETER = "platformdatamodelschemaversion";

  /**
   * The name of the parameter in the "st_systemparameter" table with the data model schema's checksum.
   */
  public static final String DATAMODEL_CHECKSUM_PARAMETER = "datamodelschemachecksum";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the data model extensions schema's version.
   */
  public static final String DATAMODEL_EXTENSIONS_VERSION_PARAMETER = "customschemaversion";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the data model extensions schema's checksum.
   */
  public static final String DATAMODEL_EXTENSIONS_CHECKSUM_PARAMETER = "customschemachecksum";

  /**
   * The name of the parameter in the "st_checksum" table which holds the typelist schema's checksum.
   */
  public static final String TYPELIST_CHECKSUM_PARAMETER = "typelistchecksum";

  /**
   * The name of the parameter in the "st_checksum" table which holds the typelist schema's extensions checksum.
   */
  public static final String TYPELIST_EXTENSIONS_CHECKSUM_PARAMETER = "customtypelistschecksum";

  /**
   * The name of the parameter in the "st_checksum" table which holds the typelist localization's checksum.
   */
  public static final String TYPELIST_LOCALIZATION_CHECKSUM_PARAMETER = "typelistlocalizationchecksum";

  /**
   * The name of the parameter in the "st_checksum" table which holds the typelist's sort order checksum.
   */
  public static final String TYPELIST_SORTORDER_CHECKSUM_PARAMETER = "typelistsortorderchecsum";

  /**
   * The name of the parameter in the "st_checksum" table which holds the checksum for localization strings.
   */
  public static final String LOCALIZATION_CHECKSUM_PARAMETER = "localizationchecksum";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the current value of the database search
   * functions to use.
   */
  public static final String DATABASE_SEARCH_FUNCTION_PARAMETER = "DatabaseSearchFunction";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the current value of the linguistic search
   * strength to use.
   */
  public static final String LINGUISTIC_SEARCH_STRENGTH_PARAMETER = "LinguisticSearchStrength";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the current value of the oracle linguistic search
   * collation to use.
   */
  public static final String LINGUISTIC_SEARCH_COLLATION_PARAMETER = "LinguisticSearchCollation";

  /**
   * The name of the parameter in the "st_systemparameter" table which holds the checksum of the oracle (java) code that
   * denormalizes data for use in searches.
   */
  public static final String ORA_DENORM_JAVA_CHKSUM_PARAMETER = "ConfigOraSearchSourceChksum";

  /**
   * The name of the parameter in the "st_systemparameter" table which determines whether to notify Oracle's cost optimizer
   * about the application's cardinality and statistics
   */
  public static final String USE_ORACLE_STATS_PREFERENCES_PARAMETER = "UseOracleStatsPreferences";

  /**
   * Name of the Parameter in the "st_systemparameter" table which keeps track of encryption-related changes.
   */
  public static final String ENCRYPTION_PARAMETER = "encryptionid";
  
  /**
   * The prefix to use when storing file checksums in the "st_systemparameter" or "st_checksum" table.
   */
  public static final String DATAMODEL_FILE_CHECKSUM_PREFIX = "chksum_dm_";

  /**
   * The prefix to use when storing file checksums in the "st_systemparameter" or "st_checksum" table.
   */
  public static final String DATAMODEL_EXTENSION_FILE_CHECKSUM_PREFIX = "chksum_dme_";

  /**
   * The prefix to use when storing file checksums in the "st_systemparameter" or "st_checksum" table.
   */
  public static final String TYPELIST_FILE_CHECKSUM_PREFIX = "chksum_tl_";

  /**
   * The prefix to use when storing file checksums in the "st_systemparameter" or "st_checksum" table.
   */
  public static final String TYPELIST_EXTENSION_FILE_CHECKSUM_PREFIX = "chksum_tle_";

  /**
   * The prefix to use when storing file checksums in the "st_systemparameter" or "st_checksum" table.
   */
  public static final String TYPELIST_LOCALIZATION_FILE_CHECKSUM_PREFIX = "chksum_tll_";

  /**
   * The prefix to use for config parameters in the "st_systemparameter" or other permanent table.
   */
  public static final String PERMANENT_CONFIG_PARAMETER_PREFIX = "config_param_";

  /**
   * The prefix to use for semi-permanent config parameters in the "st_systemparameter" table.
   */
  public static final String SEMI_PERMANENT_CONFIG_PARAMETER_PREFIX = "sp_config_param_";

  /**
   * The name of the parameter that indicates whether data model's archiving feature is enabled.
   */
  public static final String ARCHIVE_ENABLED = "ArchiveEnabled";

  /**
   * The name of the parameter that indicates whether production mode is on.
   */
  public static final String PRODUCTION_MODE = "ProductionMode";

  /**
   * The name of the parameter that indicates whether upgrade mode is on.
   */
  public static final String UPGRADE_IN_PROGRESS = "UpgradeInProgress";

  /**
   * The name of the parameter that indicates whether rolling upgrade is on.
   */
  public static final String ROLLING_UPGRADE_IN_PROGRESS = "RollingUpgradeIP";

  /**
   * The name of the parameter that indicates a version that were upgraded from.
   */
  public static final String PREVIOUS_UPGRADE_CHECKPOINT = "PreviousUpgrade";

  public static synchronized SchemaConstants getConstants() {
    if (_constants == null) {
      _constants = new SchemaConstants();
    }

    return _constants;
  }

  SchemaConstants() {
    // The prefix is fixed when the instance is built, so a later app code is never seen by the
    // cached instance.
    _databaseTablePrefix = Version.getAppCode();
  }

  /**
   * Keeps everything from the first underscore on. With prefix "ab", "ab_Claim" becomes
   * "abst_claim".
   */
  public String transformTableToStagingTable(String tablename) {
    String stagingTablePrefix = getStagingTablePrefix();
    return format(switchPrefix(stagingTablePrefix, tablename));
  }

  /**
   * The staging check must come before the typelist check. With prefix "ab": "abst_x" gives
   * "abts_x", "abtl_x" gives "abtt_x", and anything else gives "abt_x". These startsWith tests run
   * on the name before it is lowercased.
   */
  public String transformTableToShadowTable(String tablename) {
    String shadowPrefix = getShadowTablePrefix();

    if (tablename.startsWith(getStagingTablePrefix())) {
      shadowPrefix = getShadowStagingTablePrefix();
    } else if (tablename.startsWith(getTypeListTablePrefix())) {
      shadowPrefix = getShadowTypeListTablePrefix();
    }

    return format(switchPrefix(shadowPrefix, tablename));
  }

  /**
   * The prefix is "XX", but format lowercases it, so the result starts with "xx_".
   */
  public String transformTableToTempTable(String tablename) {
    return format(switchPrefix(getTempTablePrefix(), tablename));
  }

  /**
   * With prefix "ab", entity "Claim" gives "ab_claim".
   */
  public String getTableName(String entityname) {
    return format(getTablePrefix() + "_" + entityname);
  }

  public String getExtensionTableName(String tableName) {
    return format(getExtensionTablePrefix() + "_" + tableName);
  }

  public String getShadowTableName(String entityname) {
    return format(getShadowTablePrefix() + "_" + entityname);
  }

  public String getStagingTableName(String entityname) {
    return format(getStagingTablePrefix() + "_" + entityname);
  }

  public String getTypeListTableName(ITypeList<?> typelist) {
    return format(getTypeListTablePrefix() + "_" + ((ITypeListTypeInternal) typelist).getTableName());
  }

  public String transformTypelistTableToShadowTable(String typelistTableName) {
    return format(switchPrefix(getShadowTypeListTablePrefix(), typelistTableName));
  }

  /**
   * Returns null when the data model names no table. The entity's prefix override, if any, decides
   * the naming rule.
   */
  public String getTableNameFromNameInDMFiles(EntityNodeBase objectData) {
    String dmTableName = objectData.getTableName();
    if (dmTableName == null) {
      return null;
    }
    final TablePrefix tablePrefix = DatabaseDependencies.getTablePrefixMap().tablePrefixFor(objectData);
    switch (tablePrefix) {
      case DEFAULT:
        return generateTableNameUsingNormalMethod(objectData, dmTableName);
      case BASE:
        return generateBaseTableName(dmTableName);
      case EXTENSION:
        return generateExtensionTableName(dmTableName);
      default:
        throw new AssertionError("Unknown tablePrefix: " + tablePrefix);
    }
  }

  private String generateTableNameUsingNormalMethod(EntityNodeBase objectData, String dmTableName) {
    if (objectData.isCustomerExtension()) { // customer extensions use the extension prefix
      return generateExtensionTableName(dmTableName);
    }
    // The app prefix is joined with no underscore, so "st_foo" with prefix "ab" gives "abst_foo".
    // Unlike the other builders, these three do not lowercase.
    if (dmTableName.startsWith("st_")) { // non-entity persistent table
      return getTablePrefix() + dmTableName;
    }
    return generateBaseTableName(dmTableName);
  }

  private String generateBaseTableName(String dmTableName) {
    return getTablePrefixWith_() + dmTableName;
  }

  private String generateExtensionTableName(String dmTableName) {
    return getExtensionTablePrefixWith_() + dmTableName;
  }

  public String getTablePrefix() {
    return _databaseTablePrefix;
  }

  public String getTablePrefixWith_() {
    return getTablePrefix() + "_";
  }

  public String getStagingTablePrefix() {
    return getTablePrefix() + "st";
  }

  public String getStagingTablePrefixWith_() {
    return getStagingTablePrefix() + "_";
  }

  public String getTypeListTablePrefix() {
    return getTablePrefix() + "tl";
  }

  public String getTypeListTablePrefixWith_() {
    return getTypeListTablePrefix() + "_";
  }

  public String getShadowTablePrefix() {
    return getTablePrefix() + "t";
  }

  public String getShadowTablePrefixWith_() {
    return getShadowTablePrefix() + "_";
  }

  /**
   * Shadow prefix plus "t"; with prefix "ab" this is "abtt", which differs from the typelist
   * prefix "abtl".
   */
  public String getShadowTypeListTablePrefix() {
    return getShadowTablePrefix() + "t";
  }

  public String getShadowTypeListTablePrefixWith_() {
    return getShadowTypeListTablePrefix() + "_";
  }

  String getShadowStagingTablePrefix() {
    return getShadowTablePrefix() + "s";
  }

  public String getShadowExtensionTablePrefix() {
    return getShadowTablePrefix() + "x";
  }

  public String getShadowExtensionTablePrefixWith_() {
    return getShadowExtensionTablePrefix() + "_";
  }

  public String getTempTablePrefix() {
    return "XX";
  }

  public String getTempTablePrefixWith_() {
    return getTempTablePrefix() + "_";
  }

  public String getExtensionTablePrefix() {
    return getTablePrefix() + "x";
  }

  public String getExtensionTablePrefixWith_() {
    return getExtensionTablePrefix() + "_";
  }

  /**
   * A name with no underscore gives indexOf of -1, and substring(-1) then throws
   * StringIndexOutOfBoundsException.
   */
  private String switchPrefix(String newPrefix, String tablename) {
    int i = tablename.indexOf("_");
    return newPrefix + tablename.substring(i);
  }

  /**
   * Uses the default locale's lowercase rules.
   */
  private String format(String tablename) {
    return tablename.toLowerCase();
  }
}
