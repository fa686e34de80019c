/*
 * Erases the admin bit of OverlapTable entities in two places: database tables and archived
 * documents. As an IDatamodelChange, it hands out two triggers built for the same minor version.
 * The before-upgrade trigger drops the admin column from the table of every persistent entity type
 * assignable to OverlapTable. DropOverlapAdmin removes the Admin property from the archived entity
 * sets of those types. Both triggers report the outer getDescription text and both skip targets
 * that do not exist.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.OverlapTable;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Set;

/**
 * Removes the admin column from all persistent overlap tables, and the Admin property from their
 * archived documents.
 */
public class DropOverlapTableAdminColumnVersionTrigger implements IDatamodelChange<BeforeUpgradeVersionTrigger> {

  public DropOverlapTableAdminColumnVersionTrigger(int minorVersionWhenTriggerIsApplicable) {
    _minorVersionWhenTriggerIsApplicable = minorVersionWhenTriggerIsApplicable;
  }

  /**
   * Shared by both triggers, so the database and archive changes apply at the same minor version.
   */
  private final int _minorVersionWhenTriggerIsApplicable;

  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {

    return new BeforeUpgradeVersionTrigger(_minorVersionWhenTriggerIsApplicable) {
      private static final String ADMIN_DB_COLUMN_NAME = "admin";

      public void execute() {
        // Collected as a set, so a table name produced by several entity types is processed only
        // once.
        Set<String> overlapTables = findAllOverlapTablesByTableName();
        for (String tableName : overlapTables) {
          dropColumn(tableName, ADMIN_DB_COLUMN_NAME);
        }
      }

      private Set<String> findAllOverlapTablesByTableName() {
        Set<String> overlapTables = new HashSet<String>();
        Set<IEntityType> entityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
        for (IEntityType entityType : entityTypes) {
          // Keeps only types that are persistent and assignable to OverlapTable, with
          // assignability checked nominally or structurally.
          if (!InternalMethods.asIEntityTypeInternal(entityType).isPersistent() || !TypeUtil.isNominallyOrStructurallyAssignable(OverlapTable.TYPE.get(), entityType)) {
            continue;
          }
          overlapTables.add(TableMetadata.getTableName(entityType));
        }
        return overlapTables;
      }

      private void dropColumn(String tableName, String columnName) {
        IBeforeUpgradeTable table = getTable(tableName);
        // Requires both the table and the column to exist, so a database that lacks the column is
        // left untouched.
        if (table.exists() && table.getColumn(columnName).exists()) {
          table.getColumn(columnName).drop();
        }
      }

      public String getDescription() {
        // Delegates to the outer instance so the database and archive triggers report the same
        // text.
        return DropOverlapTableAdminColumnVersionTrigger.this.getDescription();
      }

      @Override
      public boolean hasVersionCheck() {
        return false;
      }
    };
  }



  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
    return new DropOverlapAdmin(_minorVersionWhenTriggerIsApplicable);
  }

  public class DropOverlapAdmin extends ArchivedDocumentUpgradeVersionTrigger {

    private static final String ADMIN_ARCHIVE_PROPERTY_NAME = "Admin";

    public DropOverlapAdmin(int minorVersionWhenTriggerIsApplicable) {
      super(minorVersionWhenTriggerIsApplicable);
    }

    public void execute() {
      // Subtypes whose root type is already in the set are filtered out first, so removal runs per
      // remaining type rather than once per subtype.
      for(IEntityType overlapTable : removeSubtypesIfRootTypeIsOverlapTable(findAllOverlapTablesByEntityType())){
        dropAdminColumnFromOverlapTable(overlapTable);
      }
    }

    /**
     * Same filter as the table-name lookup in the database trigger, but it keeps the entity types
     * themselves.
     */
    protected Set<IEntityType> findAllOverlapTablesByEntityType() {
      Set<IEntityType> overlapTables = new HashSet<IEntityType>();
      Set<IEntityType> entityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
      for (IEntityType entityType : entityTypes) {
        if (!InternalMethods.asIEntityTypeInternal(entityType).isPersistent() || !TypeUtil.isNominallyOrStructurallyAssignable(OverlapTable.TYPE.get(), entityType)) {
          continue;
        }
        overlapTables.add(entityType);
      }
      return overlapTables;
    }

    protected Set<IEntityType> removeSubtypesIfRootTypeIsOverlapTable(Set<IEntityType> allOverlapTableTypes) {
      Set<IEntityType> overlapTableTypes = new HashSet<IEntityType>();
      for (IEntityType overlapTable : allOverlapTableTypes) {
        // A type is left out only if it has an entity supertype and its root type is also in the
        // input. For example, given {Root, Sub} where Sub's root is Root, the result is {Root}; a
        // subtype whose root is not in the input is kept.
        if (overlapTable.getSupertype_Entity() != null && allOverlapTableTypes.contains(overlapTable.getRootType())){
          continue;
        }
        overlapTableTypes.add(overlapTable);
      }
      return overlapTableTypes;
    }

    private void dropAdminColumnFromOverlapTable(IEntityType entityType){
      // Archived entity sets are looked up by the type's relative name.
      IArchivedEntitySet entitySet = getArchivedEntitySet(entityType.getRelativeName());
      // Removal happens only when the set exists and still has the Admin property.
      if (entitySet.exists() && entitySet.hasProperty(ADMIN_ARCHIVE_PROPERTY_NAME)) {
        entitySet.removeProperty(ADMIN_ARCHIVE_PROPERTY_NAME);
      }
    }

    @Override
    public String getDescription() {
      return DropOverlapTableAdminColumnVersionTrigger.this.getDescription();
    }
  }

  public String getDescription() {
    return "Erase data related to admin bit from all OverlapTable entity tables, which is no longer used.";
  }

}
