/*
 * Builds database table names and prefixes from the application code that Version.getAppCode()
 * returns, and holds the string keys used for rows of the system parameters table. One lazily
 * created instance from getConstants() serves callers. Each derived prefix appends one or two
 * letters to the base prefix. The transform methods keep the text from a name's first underscore
 * onward, replace everything before it with a new prefix, and lowercase the result.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.system.server.Version;

import gw.entity.ITypeList;

/**
 *  Builder class for storing names for Tables and constants.
 */
@SuppressWarnings("WeakerAccess")
public final class SchemaConstants {

  /**
   * Created on first use inside the synchronized getConstants, so concurrent first calls still
   * produce a single shared instance.
   */
  private static SchemaConstants _constants = null;

  // Prefix for all table names, taken from the application code.
  final private String _databaseTablePrefix = Version.getAppCode();

  /** Names of the system configuration parameters and of the system parameters table columns */
  public static final String SYSTEM_PARAMETER_TABLE_NAME_COLUMN = "name";
  public static final String SYSTEM_PARAMETER_TABLE_VALUE_COLUMN = "value";

  public static final String SCHEMA_VERSION_PARAMETER = "schemaversion";
  public static final String APPLICATION_MAJOR_VERSION_PARAMETER = "schemamajorversion";
  public static final String APPLICATION_MINOR_VERSION_PARAMETER = "datamodelschemaversion";
  public static final String PLATFORM_MAJOR_VERSION_PARAMETER = "platformmajorschemaversion";
  public static final String PLATFORM_MINOR_VERSION_PARAMETER = "platformdatamodelschemaversion";
  public static final String DATAMODEL_CHECKSUM_PARAMETER = "datamodelschemachecksum";
  public static final String DATAMODEL_EXTENSIONS_VERSION_PARAMETER = "customschemaversion";
  public static final String DATAMODEL_EXTENSIONS_CHECKSUM_PARAMETER = "customschemachecksum";
  public static final String TYPELIST_CHECKSUM_PARAMETER = "typelistchecksum";
  public static final String TYPELIST_EXTENSIONS_CHECKSUM_PARAMETER = "customtypelistschecksum";
  public static final String TYPELIST_LOCALIZATION_CHECKSUM_PARAMETER = "typelistlocalizationchecksum";
  public static final String TYPELIST_SORTORDER_CHECKSUM_PARAMETER = "typelistsortorderchecsum";
  public static final String LOCALIZATION_CHECKSUM_PARAMETER = "localizationchecksum";
  public static final String DATABASE_SEARCH_FUNCTION_PARAMETER = "DatabaseSearchFunction";
  public static final String LINGUISTIC_SEARCH_STRENGTH_PARAMETER = "LinguisticSearchStrength";
  public static final String LINGUISTIC_SEARCH_COLLATION_PARAMETER = "LinguisticSearchCollation";
  public static final String ORA_DENORM_JAVA_CHKSUM_PARAMETER = "ConfigOraSearchSourceChksum";
  public static final String ENCRYPTION_PARAMETER = "encryptionid";

  // These constants define the name prefixes of the individual file checksum values.
  public static final String DATAMODEL_FILE_CHECKSUM_PREFIX = "chksum_dm_";
  public static final String DATAMODEL_EXTENSION_FILE_CHECKSUM_PREFIX = "chksum_dme_";
  public static final String TYPELIST_FILE_CHECKSUM_PREFIX = "chksum_tl_";
  public static final String TYPELIST_EXTENSION_FILE_CHECKSUM_PREFIX = "chksum_tle_";
  public static final String TYPELIST_LOCALIZATION_FILE_CHECKSUM_PREFIX = "chksum_tll_";

  public static final String PERMANENT_CONFIG_PARAMETER_PREFIX           = "config_param_";
  public static final String SEMI_PERMANENT_CONFIG_PARAMETER_PREFIX      = "sp_config_param_";

  public static final String ARCHIVE_ENABLED = "ArchiveEnabled";

  public static final String PRODUCTION_MODE = "ProductionMode";
  public static final String UPGRADE_IN_PROGRESS = "UpgradeInProgress";
  public static final String PREVIOUS_UPGRADE_CHECKPOINT = "PreviousUpgrade";

  public static final String LOADER_IN_PROGRESS = "LoaderInProgress";

  /**
   * Synchronized so that two threads calling this for the first time cannot both see null and
   * create separate instances.
   */
  public static synchronized SchemaConstants getConstants() {
    if (_constants == null ) {
      _constants = new SchemaConstants();
    }
    return _constants;
  }

  /**
   * Package-private, so code in this package can still create instances apart from the shared one.
   */
  SchemaConstants() {
  }

  /**
   * Example with app code "ab": the staging prefix is "abst", so "ab_claim" becomes "abst_claim".
   */
  public String transformTableToStagingTable(final String tablename) {
    String stagingTablePrefix = getStagingTablePrefix();
    return format(switchPrefix(stagingTablePrefix, tablename));
  }

  /**
   * The shadow prefix is chosen by the name's current prefix. With app code "ab", "abst_claim"
   * becomes "abts_claim", "abtl_state" becomes "abtt_state", and any other name, such as
   * "ab_claim", becomes "abt_claim". The prefix comparisons use the name as given, before it is
   * lowercased.
   */
  public String transformTableToShadowTable(final String tablename) {
    String shadowPrefix = getShadowTablePrefix();
    if (tablename.startsWith(getStagingTablePrefix())) {
      shadowPrefix = getShadowStagingTablePrefix();
    } else if (tablename.startsWith(getTypeListTablePrefix())) {
      shadowPrefix = getShadowTypeListTablePrefix();
    }
    return format(switchPrefix(shadowPrefix, tablename));
  }

  public String transformTableToTempTable(final String tablename) {
    return format(switchPrefix(getTempTablePrefix(), tablename));
  }

  /**
   * Example: prefix "ab" and entity "Claim" give "ab_claim", because the whole result is
   * lowercased.
   */
  public String getTableName(final String entityname) {
    return format(getTablePrefix()+"_"+entityname);
  }

  public String getShadowTableName(final String entityname) {
    return format(getShadowTablePrefix()+"_"+entityname);
  }

  public String getStagingTableName(final String entityname) {
    return format(getStagingTablePrefix()+"_"+entityname);
  }

  /**
   * The typelist must implement ITypeListTypeInternal, or the cast throws ClassCastException.
   */
  public String getTypeListTableName(final ITypeList<?> typelist) {
    return format(getTypeListTablePrefix()+"_"+((ITypeListTypeInternal)typelist).getTableName());
  }

  public String transformTypelistTableToShadowTable(final String typelistTableName) {
    return format(switchPrefix(getShadowTypeListTablePrefix(), typelistTableName));
  }

  /**
   * Unlike the other name builders, this one does not lowercase its result. It returns null when
   * the entity has no table name. Customer extensions get the extension prefix, for example
   * "abx_foo".
   */
  public String getTableNameFromNameInDMFiles(final EntityNodeBase objectData) {
    String dmTableName = objectData.getTableName();
    if (dmTableName == null){
      return null;
    }

    if (objectData.isCustomerExtension()) {
      return getExtensionTablePrefix()+"_"+dmTableName;
    }

    // names starting with "st_" are appended to the prefix without another separator
    if (dmTableName.startsWith("st_")) {
      // With prefix "ab", "st_foo" becomes "abst_foo", which is the same form that
      // getStagingTablePrefixWith_() produces.
      return getTablePrefix() + dmTableName;
    } else {
      return getTablePrefix() + "_" + dmTableName;
    }
  }

  /**
   * Fixed when the instance is constructed. Every other prefix except the temp prefix is derived
   * from this value.
   */
  public String getTablePrefix() {
    return _databaseTablePrefix;
  }

  public String getTablePrefixWith_() {
    return getTablePrefix() + "_";
  }

  public String getStagingTablePrefix() {
    return getTablePrefix()+"st";
  }

  public String getStagingTablePrefixWith_() {
    return getStagingTablePrefix() + "_";
  }

  public String getTypeListTablePrefix() {
    return getTablePrefix()+"tl";
  }

  public String getTypeListTablePrefixWith_() {
    return getTypeListTablePrefix() + "_";
  }

  public String getShadowTablePrefix() {
    return getTablePrefix()+"t";
  }

  public String getShadowTablePrefixWith_() {
    return getShadowTablePrefix() + "_";
  }

  /**
   * Builds on the shadow prefix, so with app code "ab" this is "abtt". The shadow staging and
   * shadow extension prefixes below are "abts" and "abtx".
   */
  public String getShadowTypeListTablePrefix() {
    return getShadowTablePrefix()+"t";
  }

  public String getShadowTypeListTablePrefixWith_() {
    return getShadowTypeListTablePrefix() + "_";
  }

  String getShadowStagingTablePrefix() {
    return getShadowTablePrefix()+"s";
  }

  public String getShadowExtensionTablePrefix() {
    return getShadowTablePrefix()+"x";
  }

  public String getShadowExtensionTablePrefixWith_() {
    return getShadowExtensionTablePrefix() + "_";
  }

  /**
   * Constant and independent of the app code. transformTableToTempTable lowercases it to "xx".
   */
  public String getTempTablePrefix() {
    return "XX";
  }

  public String getTempTablePrefixWith_() {
    return getTempTablePrefix() + "_";
  }

  public String getExtensionTablePrefix() {
    return getTablePrefix()+"x";
  }

  public String getExtensionTablePrefixWith_() {
    return getExtensionTablePrefix() + "_";
  }

  /**
   * The name must contain an underscore. Otherwise indexOf returns -1 and substring throws
   * StringIndexOutOfBoundsException. The underscore itself is kept, so "ab_claim" with "abst"
   * gives "abst_claim".
   */
  private String switchPrefix(final String newPrefix, final String tablename) {
    int i = tablename.indexOf("_");
    return newPrefix + tablename.substring(i);
  }

  /**
   * Uses String.toLowerCase(), which applies the JVM's default locale.
   */
  private String format(final String tablename) {
    return tablename.toLowerCase();
  }


}
