/*
 * Builds platform-only triggers for every entity type that is an effdated branch. For each type
 * that the branch traverses, it adds two triggers in this order: an AFTER_UPGRADE key-generator
 * update for that type's registry type, then a PopulateEffDatedRegistryVersionTrigger for the
 * type. Effdated types that share a registry each add their own key-generator trigger.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;

public class PopulateEffDatedRegistryVersionTriggerGroup extends VersionTriggerGroupBase {

  public PopulateEffDatedRegistryVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    // The group applies to the platform schema only, matching the triggers it creates.
    setApplicableToPlatform(true);
    setApplicableToNonPlatform(false);
  }

  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    ArrayList<VersionTrigger> statements = new ArrayList<VersionTrigger>();
    addDMLStatements(statements);
    return statements.toArray(new VersionTrigger[statements.size()]);
  }

  private void addDMLStatements(Collection<VersionTrigger> statements) {
    // Scans all entity types from the intrinsic type factory and keeps only effdated branch types.
    for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      if (type.isEffDatedBranch()) {
        addDMLStatementsForBranch(statements, type);
      }
    }
  }

  private void addDMLStatementsForBranch(Collection<VersionTrigger> statements, IEntityType branchType) {
    assert branchType.isEffDatedBranch() : branchType;
    // Each traversed type is treated as effdated; a traversed type that is not effdated makes the
    // populate trigger's constructor throw.
    for (IEntityType effDatedType : branchType.getTraversedTypes()) {
      IEntityType registryType = ((IEntityTypeInternal) effDatedType).getEffDatedBranchType().getEffDatedContainerType().getEffDatedRegistryType();
      // In the returned list, the key-generator update for the registry type comes just before the
      // trigger that inserts registry rows with generated IDs.
      UpdateKeyGeneratorVersionTrigger updateRegistryKeyGenerator = new UpdateKeyGeneratorVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
                                                                                                          registryType, AbstractDMLVersionTrigger.ExecutionTime.AFTER_UPGRADE);
      statements.add(updateRegistryKeyGenerator);
      statements.add(new PopulateEffDatedRegistryVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, effDatedType));
    }
  }
}
