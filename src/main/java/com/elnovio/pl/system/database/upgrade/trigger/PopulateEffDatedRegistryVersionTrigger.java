/*
 * After the upgrade, fills each effdated registry table with rows that record an owning
 * container's ID and the name of an effdated table. It loops over each entity type marked as an
 * effdated branch, finds its container type and that container's registry type, and handles every
 * type traversed from the branch. A table is skipped when the registry already has any row
 * carrying its table name, which keeps reruns from inserting duplicates.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import entity.EffDated;
import entity.KeyableBean;

import gw.api.database.IInsertSelectBuilder;
import gw.api.database.InOperation;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.after.IAfterUpgradeTable;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

/**
 * Populates the EffDated registry denorm tables from the effdated container tables.
 *
 */
public class PopulateEffDatedRegistryVersionTrigger extends AfterUpgradeVersionTrigger {
  public PopulateEffDatedRegistryVersionTrigger() {
    super(366);
  }

  @Override
  public void execute() {

    for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      if (InternalMethods.asIEntityTypeInternal(type).isEffDatedBranch()) {
        IEntityTypeInternal branchType = InternalMethods.asIEntityTypeInternal(type);
        IEntityTypeInternal containerType = branchType.getEffDatedContainerType();
        IEntityType effDatedRegistryType = containerType.getEffDatedRegistryType();
        IAfterUpgradeTable<?> effDatedRegistryTable = getTable(effDatedRegistryType);
        // Each traversed type adds a separate batch tagged with its own table name, so one
        // registry can hold rows for several tables.
        for (IEntityType effDatedType : InternalMethods.asIEntityTypeInternal(type).getTraversedTypes()) {
          //only populate if the registry has no entries for this table
          Query<? extends Bean> alreadyPopulatedQuery = effDatedRegistryTable.query();
          alreadyPopulatedQuery.compare(containerType.getEffDatedRegistryTableNameProperty(), Relop.Equals, TableMetadata.getTableName(effDatedType));
          if (alreadyPopulatedQuery.select().isEmpty()) {
            IAfterUpgradeTable effDatedContainerTable = getTable(containerType);

            // Rows come from the container table, retired ones included, limited to containers
            // referenced by the branch's container property and joined to the effdated type
            // through its BranchID.
            IInsertSelectBuilder insertSelect = effDatedRegistryTable.insertSelect(effDatedContainerTable);
            // insert registry entries on the basis of the container entities
            insertSelect.getSourceQuery().
                withFindRetired(true).
                subselect(KeyableBean.ID_DYNPROP.get(containerType), InOperation.CompareIn, branchType.getEffDatedContainerProperty()).
                join(EffDated.BRANCHID_DYNPROP.get(effDatedType));

            // insert the value for the owner column
            insertSelect.mapColumn(containerType.getEffDatedRegistryOwnerProperty(),
                insertSelect.getSourceQuery().getColumnRef(KeyableBean.ID_DYNPROP.get(containerType)));
            // The table-name column gets the effdated table's name, the same value the emptiness
            // check compares against.
            insertSelect.mapColumn(containerType.getEffDatedRegistryTableNameProperty(), TableMetadata.getTableName(effDatedType));

            insertSelect.withLogSQL(InitTab.isRunningTests()).execute();
          }
        }
      }
    }

  }

  @Override
  public String getDescription() {
    return "Populates the effdated registry denorm tables";
  }
}
