/*
 * Produces the triggers that remove a sequence or identity from one column of a table. When the
 * catalog reports that neither exists, the group yields no triggers. On databases that support
 * sequences, a single drop-sequence trigger is returned. On other databases, the identity is
 * removed by rebuilding the table: drop its referential integrity, create a structure-only temp
 * table from the current catalog schema, switch the data into it, drop the original, rename the
 * temp table back, then recreate the primary key and indexes. All rebuild triggers copy the
 * group's platform flags.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreateAllIndexesVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreatePrimaryKeyVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreateTableFromTableSchemaVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropSequenceVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTableReferentialIntegrityVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.RenameTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.SwitchDataVersionTrigger;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for VersionTriggerGroup for drop sequence or identity column from a table.
 */
public class DropSequenceOrIdentityColumnTriggerGroup extends VersionTriggerGroupBase {
  
  /**
   * The sequence name is used both for the existence check and for the drop; the column name is
   * used only for the existence check.
   */
  private String _sequenceName;
  private AbstractDBTable _table;
  private String _columnName;
    
  /**
   * construct a new object for "DropSequenceOrIdentityColumn" VersionTriggerGroup
   */
  public DropSequenceOrIdentityColumnTriggerGroup(
      int schemaMajorVersion, 
      int platformDataModelSchemaVersion, 
      int dataModelSchemaVersion,
      String sequenceName,
      AbstractDBTable table,
      String columnName) {
    
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    // The check receives a message only when the table is a temp table and null otherwise, so this
    // group is meant to be built only for non-temp tables.
    Assert.check(!table.isTempTable() ? null : "table migration not supported for temp tables" + " - " + table.getName());
    _sequenceName = sequenceName;
    _table = table;
    _columnName = columnName;
  }

  
  /** 
   * Method to required version triggers to drop sequence or identity column
   */
  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) { 

      List<VersionTrigger> versionTriggers = new ArrayList<VersionTrigger>();
      AbstractVersionTrigger versionTrigger;
      // Catalog support answers both questions below: whether the sequence or identity exists, and
      // whether this database has sequences at all.
      DBCatalogSupport catalogSupport = getDatabase().getDBCatalogSupport();

      // check if sequence or identity exists
      if(catalogSupport.sequenceOrIdentityExists(_sequenceName, _table.getName(), _columnName)) {
        
        // With sequence support, dropping the sequence alone is enough and the table is left in
        // place; without it, the identity is part of the column definition, so the table is
        // rebuilt.
        if(catalogSupport.supportsSequences()) {
          // add trigger to drop sequence
          versionTriggers.add(new DropSequenceVersionTrigger(_schemaMajorVersion,
              _platformDataModelSchemaVersion, 
              _dataModelSchemaVersion,
              _sequenceName,
              _table.getName()));
        }
        else {
          // add trigger to drop referential integrity
          versionTrigger = new DropTableReferentialIntegrityVersionTrigger( _schemaMajorVersion,
              _platformDataModelSchemaVersion, 
              _dataModelSchemaVersion,
              _table) ;
          // Referential integrity is dropped first so the original table can later be dropped and
          // replaced.
          setApplicability(versionTrigger);
          versionTriggers.add(versionTrigger);

          // add trigger to create table schema only i.e. without data, indexes, referential integrity constraints etc. 
          TableSchema tableSchema = catalogSupport.buildTableSchema(_table.getName());
          // The temp table's structure comes from buildTableSchema, which reads the live table, so
          // the copy has the columns but not the data, indexes or constraints.
          versionTrigger = new CreateTableFromTableSchemaVersionTrigger(_schemaMajorVersion,
              _platformDataModelSchemaVersion, 
              _dataModelSchemaVersion,
              tableSchema,
              _table.getTempTableName());
          setApplicability(versionTrigger);
          versionTriggers.add(versionTrigger);

          // add trigger to switch data
          versionTrigger = new SwitchDataVersionTrigger(_schemaMajorVersion,
              _platformDataModelSchemaVersion, 
              _dataModelSchemaVersion,
              _table);
          setApplicability(versionTrigger);
          versionTriggers.add(versionTrigger);

          // add trigger to drop table
          versionTrigger = new DropTableVersionTrigger(_schemaMajorVersion, 
              _platformDataModelSchemaVersion, 
              _dataModelSchemaVersion, 
              _table.getName(), 
              false);
          // The original must be dropped before the rename, because the rename target is the
          // original table name.
          setApplicability(versionTrigger);
          versionTriggers.add(versionTrigger);


          // rename switched table to original table name
          versionTrigger = new RenameTableVersionTrigger(_schemaMajorVersion, 
              _platformDataModelSchemaVersion, 
              _dataModelSchemaVersion, 
              _table.getTempTableName(),
              _table.getName()) ;
          setApplicability(versionTrigger);
          versionTriggers.add(versionTrigger);

          // add trigger to create primary key 
          DBPrimaryKey primaryKey = _table.getPrimaryKey();
          // This clears the index name on the primary key object of _table while the trigger list
          // is being built, not when the triggers run; the create-primary-key trigger then
          // receives that same table.
          if ( primaryKey != null ) {
            primaryKey.setIndexName(null);
          }

          versionTrigger = new CreatePrimaryKeyVersionTrigger( _schemaMajorVersion,
              _platformDataModelSchemaVersion, 
              _dataModelSchemaVersion,
              _table);
          setApplicability(versionTrigger);
          versionTriggers.add(versionTrigger);

          // add trigger to create indexes
          versionTrigger = new CreateAllIndexesVersionTrigger(_schemaMajorVersion,
              _platformDataModelSchemaVersion, 
              _dataModelSchemaVersion,
              _table);
          // Indexes are recreated last, on the renamed table that now holds the data.
          setApplicability(versionTrigger);
          versionTriggers.add(versionTrigger);

        }
      }

      // An empty array is returned when the sequence or identity does not exist.
      return (VersionTrigger[])versionTriggers.toArray(new VersionTrigger[versionTriggers.size()]);  

    }

    /**
     * set applicability of version trigger
     */
    private void setApplicability(AbstractVersionTrigger versionTrigger) {

      // Copying both group flags keeps the rebuild steps consistent with one another; the
      // drop-sequence trigger in the other branch is added without this call.
      versionTrigger.setApplicableToPlatform(isApplicableToPlatform());
      versionTrigger.setApplicableToNonPlatform(isApplicableToNonPlatform());
    }

}
