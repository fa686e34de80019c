package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.system.server.Version;

import gw.entity.ITypeList;

/**
 * Process-wide holder of table-name prefixes and system-parameter names. All derived prefixes
 * start with the app code read once at construction, so a table prefix of "cc" gives "ccst",
 * "cctl", "cct", "cctt", "ccts" and "ccx".
 */
public final class SchemaConstants
{
  private static SchemaConstants _constants = null;

  // Database table naming.  See function getTableName for typical usage.
  // Table names look like:    prefix_entityname
  // entityname is the name of the entity or typecode for the table, there is always an underscore between
  // the prefix and the name.
  private final String _databaseTablePrefix;

  // Names of the columns in the systemparameter table, and names of the system parameters stored there.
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
  // Records the type of search function (linguistic, simple, default) which was in effect when the database was last generated.
  public static final String DATABASE_SEARCH_FUNCTION_PARAMETER = "DatabaseSearchFunction";
  public static final String LINGUISTIC_SEARCH_STRENGTH_PARAMETER = "LinguisticSearchStrength";
  public static final String LINGUISTIC_SEARCH_COLLATION_PARAMETER = "LinguisticSearchCollation";
  // This parameter is only used by Oracle.
  public static final String ORA_DENORM_JAVA_CHKSUM_PARAMETER = "ConfigOraSearchSourceChksum";
  // This parameter is only used by Oracle.
  public static final String USE_ORACLE_STATS_PREFERENCES_PARAMETER = "UseOracleStatsPreferences";
  public static final String ENCRYPTION_PARAMETER = "encryptionid";
  
  // Prefixes of the parameters that hold the checksums of individual datamodel and typelist files.
  public static final String DATAMODEL_FILE_CHECKSUM_PREFIX = "chksum_dm_";
  public static final String DATAMODEL_EXTENSION_FILE_CHECKSUM_PREFIX = "chksum_dme_";
  public static final String TYPELIST_FILE_CHECKSUM_PREFIX = "chksum_tl_";
  public static final String TYPELIST_EXTENSION_FILE_CHECKSUM_PREFIX = "chksum_tle_";
  public static final String TYPELIST_LOCALIZATION_FILE_CHECKSUM_PREFIX = "chksum_tll_";
  // Names of config parameters recorded by dm files
  public static final String PERMANENT_CONFIG_PARAMETER_PREFIX = "config_param_";
  public static final String SEMI_PERMANENT_CONFIG_PARAMETER_PREFIX = "sp_config_param_";
  
  public static final String ARCHIVE_ENABLED = "ArchiveEnabled";
  public static final String PRODUCTION_MODE = "ProductionMode";

  public static final String UPGRADE_IN_PROGRESS = "UpgradeInProgress";

  public static final String ROLLING_UPGRADE_IN_PROGRESS = "RollingUpgradeIP";

  public static final String PREVIOUS_UPGRADE_CHECKPOINT = "PreviousUpgrade";

  /**
   * Lazily builds a single instance under the class lock. The prefix is read on the first call
   * only, so later changes to the app code are not seen.
   */
  public static synchronized SchemaConstants getConstants()
  {
    if (_constants == null)
    {
      _constants = new SchemaConstants();
    }
    return _constants;
  }

  SchemaConstants()
  {
    _databaseTablePrefix = Version.getAppCode();
  }

  /**
   * Replaces everything before the first underscore with the staging prefix, e.g. "cc_user"
   * becomes "ccst_user".
   */
  public String transformTableToStagingTable(final String tablename)
  {
    final String stagingTablePrefix = getStagingTablePrefix();

    return format(switchPrefix(stagingTablePrefix, tablename));
  }

  public String transformTableToShadowTable(final String tablename)
  {
    String shadowPrefix = getShadowTablePrefix();

    // Staging and typelist tables get their own shadow prefixes. The startsWith tests are
    // case-sensitive against the unlowered prefix. With "cc", "ccst_x" becomes "ccts_x", "cctl_x"
    // becomes "cctt_x" and "cc_x" becomes "cct_x".
    if (tablename.startsWith(getStagingTablePrefix()))
    {
      shadowPrefix = getShadowStagingTablePrefix();
    }
    else if (tablename.startsWith(getTypeListTablePrefix()))
    {
      shadowPrefix = getShadowTypeListTablePrefix();
    }

    return format(switchPrefix(shadowPrefix, tablename));
  }

  public String transformTableToTempTable(final String tablename)
  {
    return format(switchPrefix(getTempTablePrefix(), tablename));
  }

  public String getTableName(final String entityname)
  {
    return format(getTablePrefix() + '_' + entityname);
  }

  public String getExtensionTableName(final String tableName)
  {
    return format(getExtensionTablePrefix() + '_' + tableName);
  }

  public String getShadowTableName(final String entityname)
  {
    return format(getShadowTablePrefix() + '_' + entityname);
  }

  public String getStagingTableName(final String entityname)
  {
    return format(getStagingTablePrefix() + '_' + entityname);
  }

  public String getTypeListTableName(final ITypeList<?> typelist)
  {
    return format(getTypeListTablePrefix() + '_' + ((ITypeListTypeInternal)typelist).getTableName());
  }

  public String transformTypelistTableToShadowTable(final String typelistTableName)
  {
    return format(switchPrefix(getShadowTypeListTablePrefix(), typelistTableName));
  }

  /**
   * Returns the table name corresponding to the input object data from the datamodel xml files.
   *
   * @param objectData  object in  datamodel xml files
   * @return name of table
   */
  public String getTableNameFromNameInDMFiles(EntityNodeBase objectData)
  {
    String dmTableName = objectData.getTableName();

    if (dmTableName == null)
    {
      return null;
    }
    if (objectData.isCustomerExtension())
    {
      return getExtensionTablePrefix() + '_' + dmTableName;
    }

    // names starting with "st_" already carry the staging part of the prefix
    else if(dmTableName.startsWith("st_"))
    {
      // Concatenated with no extra underscore, so "st_foo" becomes "ccst_foo", matching
      // getStagingTableName("foo") apart from case.
      return getTablePrefix() + dmTableName;
    }

    else
    {
      return getTablePrefix() + '_' + dmTableName;
    }
  }

  /**
   * Get the prefix for database tables
   * 
   * @return table prefix
   */
  public String getTablePrefix()
  {
    return _databaseTablePrefix;
  }

  /**
   * Convenience function in order to prevent repeated string concatenation with _.
   * @return table prefix + '_'
   */
  public String getTablePrefixWith_()
  {
    return getTablePrefix()+'_';
  }

  /**
   * The staging table for staging entities is runtime and is not part of the datamodel
   *
   * @return String prefix of the staging table
   */
  public String getStagingTablePrefix()
  {
    return getTablePrefix() + "st";
  }

  /**
   * Convenience function in order to prevent repeated string concatenation with _.
   * @return staging table prefix + '_'
   */
  public String getStagingTablePrefixWith_()
  {
    return getStagingTablePrefix() + '_';
  }

  /**
   * @return String prefix of the typelist tables
   */
  public String getTypeListTablePrefix()
  {
    return getTablePrefix() + "tl";
  }

  /**
   * Convenience function in order to prevent repeated string concatenation with _.
   * @return typelist table prefix + '_'
   */
  public String getTypeListTablePrefixWith_()
  {
    return getTypeListTablePrefix() + '_';
  }

  /**
   * The shadow table prefix is formed from the standard table prefix by appending a 't'.
   * Thus for application "cc" the shadow table prefix is "cct".
   * 
   * @return shadow table prefix
   */
  public String getShadowTablePrefix()
  {
    return getTablePrefix() + 't';
  }

  /**
   * Convenience function in order to prevent repeated string concatenation with _.
   * @return shadow table prefix + '_'
   */
  public String getShadowTablePrefixWith_()
  {
    return getShadowTablePrefix()+'_';
  }

  public String getShadowTypeListTablePrefix()
  {
    return getShadowTablePrefix() + 't';
  }

  /**
   * Convenience function in order to prevent repeated string concatenation with _.
   * @return shadow typelist table prefix + '_'
   */
  public String getShadowTypeListTablePrefixWith_()
  {
    return getShadowTypeListTablePrefix()+'_';
  }

  String getShadowStagingTablePrefix()
  {
    return getShadowTablePrefix() + 's';
  }

  public String getShadowExtensionTablePrefix()
  {
    return getShadowTablePrefix() + 'x';
  }

  public String getShadowExtensionTablePrefixWith_()
  {
    return getShadowExtensionTablePrefix()+'_';
  }

  public String getTempTablePrefix()
  {
    // The only prefix not built from the app code. format lowercases it, so temp tables come out
    // as "xx_...".
    return "XX";
  }

  public String getTempTablePrefixWith_()
  {
    return getTempTablePrefix()+'_';
  }
  
  public String getExtensionTablePrefix()
  {
    return getTablePrefix() + 'x';
  }

  /**
   * Convenience function in order to prevent repeated string concatenation with _.
   * @return extension table prefix + '_'
   */
  public String getExtensionTablePrefixWith_()
  {
    return getExtensionTablePrefix()+'_';
  }

  /**
   * Keeps the tail from the first underscore on. If the name has no underscore, indexOf gives -1
   * and substring throws StringIndexOutOfBoundsException.
   */
  private String switchPrefix(final String newPrefix, final String tablename)
  {
    final int i = tablename.indexOf("_");
    return newPrefix + tablename.substring(i);
  }
  

  /** All table and column names should be lowercase. Make it so. */
  private String format(String tablename)
  {
    return tablename.toLowerCase();
  }
}
