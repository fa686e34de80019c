/*
 * Builds the upgrade steps that change the datatype of the latitude and longitude columns of the
 * address table. getVersionTriggers resolves the table and both columns from the data model and
 * stores the table in _addressTable. It returns four triggers in a fixed order: drop every index
 * on the two columns, alter latitude, alter longitude, then recreate all indexes on the table. The
 * indexes are dropped before the alters and rebuilt only after both, so neither column is indexed
 * while its type changes. Every trigger is flagged applicable to the platform, like the group
 * itself.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;

import java.util.ArrayList;
import java.util.List;

public class ExpandGeocodePrecisionTriggerGroup extends VersionTriggerGroupBase {
  /**
   * Set by getVersionTriggers and read by getVersionTrigger, so getVersionTrigger only works after
   * that assignment has run.
   */
  DBTable _addressTable;

  public boolean isApplicable(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    return super.isApplicable(upgrader, oldVersion, upgradingToVersion);
  }

  public ExpandGeocodePrecisionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, 0);
    setApplicableToPlatform(true);
  }

  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    _addressTable = getDatabase().getDataModel().getDBTable(AddressBase.TYPE.get());

    DBColumn latColumn = _addressTable.getDBColumn(getColumnName(AddressBase.LATITUDE_PROP.get()));
    DBColumn lonColumn = _addressTable.getDBColumn(getColumnName(AddressBase.LONGITUDE_PROP.get()));

    List<VersionTrigger> triggers = new ArrayList<VersionTrigger>();

    DropAllIndexesOnColumnsVersionTrigger dropIndexesTrigger = new DropAllIndexesOnColumnsVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _addressTable, new DBColumn[] {latColumn, lonColumn});
    dropIndexesTrigger.setApplicableToPlatform(true);
    triggers.add(dropIndexesTrigger);

    triggers.add(getVersionTrigger(latColumn));
    triggers.add(getVersionTrigger(lonColumn));

    CreateAllIndexesVersionTrigger recreateIndexesTrigger = new CreateAllIndexesVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _addressTable);
    recreateIndexesTrigger.setApplicableToPlatform(true);
    triggers.add(recreateIndexesTrigger);

    return triggers.toArray(new VersionTrigger[triggers.size()]);
  }


  /**
   * Looks up the column's metadata by the column's name in the address table's metadata and pairs
   * it with the column in an AlterColumnDatatypeVersionTrigger that carries the same version
   * numbers as the group.
   */
  private VersionTrigger getVersionTrigger(DBColumn column) {
    DBColumnMetadata columnMetadata = _addressTable.getTableMetadata().getColumnByName(column.getName());
    AlterColumnDatatypeVersionTrigger columnDatatypeVersionTrigger = new AlterColumnDatatypeVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _addressTable, column, columnMetadata);
    columnDatatypeVersionTrigger.setApplicableToPlatform(true);
    return columnDatatypeVersionTrigger;
  }

}
