/*
 * Builds the triggers that remove database archiving from the schema, in this order: two archiving
 * key tables, the ArchiveDatabase column of the root info table, the ArchiveID column of each
 * extractable root table, and then two archiving record tables. Every trigger collected is marked
 * as applicable to the platform upgrade before the list is returned as an array.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Removes the database archiving tables and columns.
 */
public class EraseDatabaseArchivingVersionTrigger extends VersionTriggerGroupBase {

  public EraseDatabaseArchivingVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    // Marks the group itself for the platform upgrade. The triggers it returns are flagged
    // separately at the end of getVersionTriggers.
    setApplicableToPlatform(true);
  }

  /**
   * With domain graph support present and two extractable root tables, the list holds 2 + 1 + 2 +
   * 2 = 7 triggers. Each entry is later cast to AbstractVersionTrigger to set the platform flag,
   * so anything added here must extend that class.
   */
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    List<VersionTrigger> list = new ArrayList<>();

    // Drop archivetypekey and archiveadminkey tables
    list.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, SchemaConstants.getConstants().getTableName("archivetypekey"), true));
    list.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, SchemaConstants.getConstants().getTableName("archiveadminkey"), true));

    // Drop ArchiveDatabase column from the root info table
    DomainGraphSupport dgs = PLDependencies.getDomainGraphSupport();
    // The ArchiveDatabase drop is added only when domain graph support is registered. Without it
    // there is no root info type to resolve a table name from.
    if (dgs != null) {
      list.add(new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion,
          _dataModelSchemaVersion, getTableName(dgs.getRootInfoType()), "ArchiveDatabase"));
    }

    // Drop ArchiveID column from any extractable root table
    Collection<TableMetadata> collection = DatabaseDependencies.getTableMetadataFactory().getRootTables();
    for(TableMetadata tableMetadata : collection) {
      // Only root tables whose entity type is Extractable or a subtype of it get an ArchiveID
      // drop. If there are no such tables, no ArchiveID triggers are added.
      if (Extractable.TYPE.get().isAssignableFrom(tableMetadata.getType())) {
        list.add(new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, tableMetadata.getTableName(), "ArchiveID"));
      }
    }

    // Drop archivetransitionrec
    list.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, SchemaConstants.getConstants().getTableName("archivetransitionrec"), true));

    // Drop archivegraphrecord
    list.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, SchemaConstants.getConstants().getTableName("archivegraphrecord"), true));

    // Make sure that all triggers are flagged as applicable to the platform upgrade
    for (VersionTrigger versionTrigger: list) {
      ((AbstractVersionTrigger)versionTrigger).setApplicableToPlatform(true);
    }

    // The array is sized to the list, so its length equals the number of triggers collected above.
    return list.toArray(new VersionTrigger[list.size()]);
  }

}
