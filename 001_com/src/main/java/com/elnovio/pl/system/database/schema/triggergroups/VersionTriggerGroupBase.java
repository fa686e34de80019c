package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTriggerGroup;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

/**
 * Holds the three version numbers at which a trigger group sits and decides from them whether an
 * upgrade passes through that point.
 */
public abstract class VersionTriggerGroupBase implements VersionTriggerGroup {

  protected int _schemaMajorVersion;
  protected int _dataModelSchemaVersion;
  protected int _platformDataModelSchemaVersion;

  /**
   * By default a group is checked against the datamodel version only; the platform version counts
   * only once setApplicableToPlatform(true) is called.
   */
  private boolean _applicableToNonPlatform = true;

  private boolean _applicableToPlatform = false;

  protected VersionTriggerGroupBase(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                    int dataModelSchemaVersion) {
    _schemaMajorVersion = schemaMajorVersion;
    _dataModelSchemaVersion = dataModelSchemaVersion;
    _platformDataModelSchemaVersion = platformDataModelSchemaVersion;
  }

  public void setApplicableToNonPlatform(boolean applicableToNonPlatform) {
    _applicableToNonPlatform = applicableToNonPlatform;
  }

  public void setApplicableToPlatform(boolean applicableToPlatform) {
    _applicableToPlatform = applicableToPlatform;
  }

  public boolean isApplicableToNonPlatform() {
    return _applicableToNonPlatform;
  }

  public boolean isApplicableToPlatform() {
    return _applicableToPlatform;
  }

  /**
   * Determines whether this trigger group applies to an upgrade from oldVersion to upgradingToVersion,
   * taking into account that the datamodel is versioned separately from the platform datamodel.
   */
  public boolean isApplicable(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    Integer oldMajorVersion = oldVersion.getMajorVersion();
    Integer oldDataModelVersion = oldVersion.getDatamodelVersion();
    Integer oldPlatformVersion = oldVersion.getPlatformDatamodelVersion();

    // Without an old major or datamodel version nothing can be compared, so the group is skipped;
    // a missing platform version is handled below.
    if (oldMajorVersion == null || oldDataModelVersion == null) {
      return false;
    }

    boolean applicableToOldVersion;

    // Check the old version first.  Process the trigger group if the old version is less
    // than these version numbers.
    applicableToOldVersion = oldMajorVersion < _schemaMajorVersion;

    // The old side is inclusive: with a group datamodel version of 50, an old version of 50
    // qualifies but 51 does not.
    if (!applicableToOldVersion && (oldMajorVersion == _schemaMajorVersion)) {
      if (_applicableToNonPlatform) {
        applicableToOldVersion = oldDataModelVersion <= _dataModelSchemaVersion;
      }

      if (!applicableToOldVersion && _applicableToPlatform) {
        // An old schema with no platform datamodel version counts as older than any platform
        // version.
        if (oldPlatformVersion == null) {
          applicableToOldVersion = true;
        } else {
          applicableToOldVersion = oldPlatformVersion <= _platformDataModelSchemaVersion;
        }
      }
    }

    if (!applicableToOldVersion) {
      return false;
    }

    // Check the new version.  Process the trigger group if the upgrading to version is greater
    boolean applicableToNewVersion = upgradingToVersion.getMajorVersion() > _schemaMajorVersion;

    // The new side is strict: with a group datamodel version of 50, a target of 51 qualifies but
    // 50 does not, so an upgrade from 50 to 51 runs the group.
    if (!applicableToNewVersion &&
        (upgradingToVersion.getMajorVersion() == _schemaMajorVersion)) {
      if (_applicableToNonPlatform) {
        applicableToNewVersion = upgradingToVersion.getDatamodelVersion() > _dataModelSchemaVersion;
      }

      if (!applicableToNewVersion && _applicableToPlatform) {
        applicableToNewVersion = upgradingToVersion.getPlatformDatamodelVersion()
                > _platformDataModelSchemaVersion;
      }
    }

    return applicableToOldVersion && applicableToNewVersion;
  }

  protected static boolean tableExists(Upgrader upgrader, String tableName) {
    DBCatalogSupport dbCatalogSupport = getDatabase().getDBCatalogSupport();
    return dbCatalogSupport.tableExists(tableName);
  }

  /**
   * Returns true if the given SQL (starting at its FROM clause) returns at least one row.
   */
  protected static boolean rowFound(String sql) {
    Database database = DatabaseDependencies.getDatabase();
    // The caller supplies only the FROM part; a constant 1 is selected with the database's
    // first-row prefix, and a null result means no row matched.
    Integer result = database.selectInteger("SELECT " + database.getDBSupport().getSelectFirstRowPrefixToSelectList() + " 1 " + sql);
    return result != null;
  }

  /**
   * Returns true if the given column exists in the given table and false otherwise.
   */
  public static boolean columnExists(Upgrader upgrader, String tableName, String columnName) {
    return getDatabase().getDBCatalogSupport().columnExists(tableName, columnName);
  }

  /**
   * Returns true if a typekey with the given code exists in the given table and false otherwise.
   */
  public boolean typekeyExists(String typekeyTable, String typeCode) {
    // escape quotes so the type code stays a single SQL string literal
    String escapedTypeCode = typeCode == null ? null : typeCode.replace("'", "''");
    String sql = "SELECT COUNT(*)  FROM " + typekeyTable + "  WHERE (TYPECODE = '" + escapedTypeCode + "') ";
    // COUNT(*) returns a single number, and any count above zero, duplicates included, gives true.
    return getDatabase().selectInteger(sql) > 0;
  }

  /**
   * Returns the database table name associated with eit.
   */
  public static String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }

  /**
   * Returns the database column name associated with epi.
   */
  public static String getColumnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  public static Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }


}
