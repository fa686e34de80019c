package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for {@link com.elnovio.pl.system.database.schema.VersionAction VersionActions}.
 */
public abstract class AbstractVersionAction
  extends AbstractLogEnabled
  implements VersionAction
{
  private int _schemaMajorVersion;
  private int _dataModelSchemaVersion;
  private int _platformDataModelSchemaVersion = DEFAULT_PLATFORM_SCHEMA_VERSION;
  private boolean _applicableToNonPlatform = true;
  private boolean _applicableToPlatform = false;
  protected String _name;
  public static final int DEFAULT_PLATFORM_SCHEMA_VERSION = 0;

  /**
   * Constructor.
   *
   * @param schemaMajorVersion            the major version of the schema this action will be run against
   * @param platformDataModelSchemaVersion the minor platform data model version of the schema this action will be run against
   * @param dataModelSchemaVersion        the minor data model version of the schema this action will be run against
   */
  protected AbstractVersionAction(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion)
  {
    super(PLLoggerCategory.SERVER_DATABASE);
    String name = getClass().getName();
    // Keeps only the simple class name for logging: "a.b.FooAction" becomes "FooAction". With no
    // dot, lastIndexOf returns -1 and the whole name is kept.
    _name = name.substring(name.lastIndexOf(".") + 1);

    _schemaMajorVersion = schemaMajorVersion;
    _dataModelSchemaVersion = dataModelSchemaVersion;
    _platformDataModelSchemaVersion = platformDataModelSchemaVersion;
  }

  public int getSchemaMajorVersion()
  {
    return _schemaMajorVersion;
  }

  public int getPlatformDataModelSchemaVersion()
  {
    return _platformDataModelSchemaVersion;
  }

  public int getDataModelSchemaVersion()
  {
    return _dataModelSchemaVersion;
  }

  @Override
  public String getName()
  {
    return _name;
  }

  /**
   * Applies the {@link #isApplicable} test to app data model versions if the parameter is true.
   * By default this is true.
   * @param applicableToNonPlatform
   */
  public void setApplicableToNonPlatform(boolean applicableToNonPlatform)
  {
    _applicableToNonPlatform = applicableToNonPlatform;
  }

  /**
   * The default setting for this is false.
   * @param applicableToPlatform true if this version action should be applied based on
   * platform data module versioning.
   */
  public void setApplicableToPlatform(boolean applicableToPlatform)
  {
    _applicableToPlatform = applicableToPlatform;
  }

  @Override
  public String getDatabaseVersionApplicableTo()
  {
    // Ordered major, platform, data model; an action built as (5, 2, 10) reports "(5, 2, 10)".
    return "(" + _schemaMajorVersion + ", " + _platformDataModelSchemaVersion + ", " + _dataModelSchemaVersion + ")";
  }

  @Override
  public boolean isApplicable(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion)
  {
    // For version checks and triggers, generally "applicable" means one of the following:
    // 1.  The old schema version is less than the one this object is applicable to and the new schema version is larger
    // 2.  The old schema version is equal to the one this object is applicable to, the old data model version is less than or equal to the one this object is applicable to, and the new data model version is greater
    Integer oldMajorVersion = oldVersion.getMajorVersion();
    Integer oldDataModelVersion = oldVersion.getDatamodelVersion();

    // If the old version lacks a major or data model version, the action is never applicable.
    if (oldMajorVersion != null && oldDataModelVersion != null)
    {
      // An older major version qualifies outright, whatever its minor versions: an action at (5,
      // x, 10) applies to an old (4, x, 99).
      boolean applicableToOldVersion = oldMajorVersion.intValue() < _schemaMajorVersion;
      if (!applicableToOldVersion && oldMajorVersion.intValue() == _schemaMajorVersion)
      {
        // With both flags set, passing either the data model test or the platform test is enough.
        if (_applicableToNonPlatform)
        {
          applicableToOldVersion = oldDataModelVersion.intValue() <= _dataModelSchemaVersion;
        }
        if (!applicableToOldVersion && _applicableToPlatform)
        {
          Integer oldPlatformDatamodelVersion = oldVersion.getPlatformDatamodelVersion();
          if (oldPlatformDatamodelVersion == null)
          {
            // An old schema with no platform version counts as older than any platform version.
            applicableToOldVersion = true;
          }
          else
          {
            applicableToOldVersion = oldPlatformDatamodelVersion.intValue() <= _platformDataModelSchemaVersion;
          }
        }
      }
      if (applicableToOldVersion)
      {
        // The upgrade must cross this action's version: the old side uses <= and the new side uses
        // strict >. For a non-platform action at (5, x, 10), (5, x, 10) to (5, x, 11) applies, but
        // (5, x, 10) to (5, x, 10) and (5, x, 11) to (5, x, 12) do not. The target's major version
        // must be non-null. So must its data model or platform version when the majors match and
        // that flag is set, or unboxing throws NullPointerException.
        boolean applicableToNewVersion = upgradingToVersion.getMajorVersion().intValue() > _schemaMajorVersion;
        if (!applicableToNewVersion && upgradingToVersion.getMajorVersion().intValue() == _schemaMajorVersion)
        {
          if (_applicableToNonPlatform)
            applicableToNewVersion = upgradingToVersion.getDatamodelVersion().intValue() > _dataModelSchemaVersion;
          if (!applicableToNewVersion && _applicableToPlatform)
            applicableToNewVersion = upgradingToVersion.getPlatformDatamodelVersion().intValue() > _platformDataModelSchemaVersion;
        }
        return applicableToNewVersion;
      }
    }
    return false;
  }

  @Override
  public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion)
  {
    // By default an action runs exactly when it is applicable; subclasses may narrow this.
    return isApplicable(upgrader, oldVersion, upgradingToVersion);
  }

  /**
   * Get a List of DBColumns from the given table metadata for which we'd like
   * to see if there are any values that don't match the "look" of the ADT type
   * mentioned.
   *
   * @param tableMetadata The table to scan.
   *
   * @return A list of DBColumns to check.
   */
  protected List<DBColumnMetadata> getDBColumnsNeedingUpgrade(TableMetadata tableMetadata, IDataType adt)
  {
    List<DBColumnMetadata> columns = new ArrayList<DBColumnMetadata>();
    for (DBColumnMetadata dbColumnMetadata : tableMetadata.getColumns())
    {
      // Prune out:
      // * dependent types
      // * columns that don't match the ADT type mentioned
      // * columns that already match the definition
      if (!dbColumnMetadata.isDependent() && dbColumnMetadata.getDataType().equals(adt) && !doesFieldDataMatchExistingColumnExcludingNullability(dbColumnMetadata))
      {
        columns.add(dbColumnMetadata);
      }
    }
    return columns;
  }

  protected boolean doesFieldDataMatchExistingColumnExcludingNullability(DBColumnMetadata column)
  {
    String sql = getDBCatalogSupport().getColumnTypeMatchesSQL(column, false, true);
    // Only a result of exactly 1 counts as a match; a null result would throw on unboxing.
    return getDatabase().selectInteger(sql).intValue() == 1;
  }

  protected boolean doesFieldDataMatchExistingColumnIncludingNullability(DBColumnMetadata column)
  {
    String sql = getDBCatalogSupport().getColumnTypeMatchesSQL(column, true, true);
    return getDatabase().selectInteger(sql).intValue() == 1;
  }

  protected String getVersionString()
  {
    return "(" + _schemaMajorVersion + ", " + _platformDataModelSchemaVersion + ", " + _dataModelSchemaVersion + ")";
  }

  protected static DBTable getDBTable(IEntityType eit)
  {
    // Looks up the table through the global database, not through any per-instance state.
    return DatabaseDependencies.getDatabase().getDataModel().getDBTable(eit);
  }

  protected static String getTableName(IEntityType eit)
  {
    return TableMetadata.getTableName(eit);
  }

  protected static String getColumnName(IEntityPropertyInfo epi)
  {
    return TableMetadata.getColumnName(epi);
  }

  protected static String getQualifiedName(String exposedTableName, String columnName)
  {
    return exposedTableName + "." + columnName;
  }

  protected static String getQualifiedName(String exposedTableName, IEntityPropertyInfo epi)
  {
    return exposedTableName + "." + getColumnName(epi);
  }

  protected boolean tableExists(String tableName)
  {
    return getDBCatalogSupport().tableExists(tableName);
  }

  protected boolean columnExists(String tableName, String columnName)
  {
    return getDBCatalogSupport().columnExists(tableName, columnName);
  }

  protected List<IEntityPropInfoInternal> getDependentProperties(IEntityTypeInternal eit)
  {
    List<IEntityPropInfoInternal> dps = new ArrayList<IEntityPropInfoInternal>();
    // Only properties defined in the entity's data model files are considered.
    Iterator<IEntityPropInfoInternal> iterator = eit.getDMFileProperties();
    while (iterator.hasNext())
    {
      IEntityPropInfoInternal epi = iterator.next();
      if (epi.isDependent())
      {
        dps.add(epi);
      }
    }
    return dps;
  }

  protected List<IEntityPropInfoInternal> getExtensionProperties(IEntityTypeInternal eit)
  {
    List<IEntityPropInfoInternal> dps = new ArrayList<IEntityPropInfoInternal>();
    Iterator<IEntityPropInfoInternal> iterator = eit.getDMFileProperties();
    while (iterator.hasNext())
    {
      IEntityPropInfoInternal epi = iterator.next();
      if (epi.isExtension())
      {
        dps.add(epi);
      }
    }
    return dps;
  }

  protected Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }

  protected DBSupport getDBSupport()
  {
    return getDatabase().getDBSupport();
  }

  protected DBCatalogSupport getDBCatalogSupport()
  {
    return getDatabase().getDBCatalogSupport();
  }
}
