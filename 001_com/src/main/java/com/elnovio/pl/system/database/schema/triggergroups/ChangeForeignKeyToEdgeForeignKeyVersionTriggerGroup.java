package com.elnovio.pl.system.database.schema.triggergroups;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CopyForeignKeyValuesToEdgeTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreateTable;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEdgeLinkPropertyInfo;
import gw.plugin.upgrade.EdgeForeignKeyUpgradeInfo;
import gw.plugin.upgrade.IDatabaseUpgrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Upgrade trigger group to move foreign key values into edge tables.
 */
public class ChangeForeignKeyToEdgeForeignKeyVersionTriggerGroup extends VersionTriggerGroupBase {

  /**
   * One entry per foreign key to move. Because this list is immutable and fixed at construction,
   * an empty list yields no triggers.
   */
  private final List<EdgeForeignKeyUpgradeInfo> _infos;

  /**
   * Contruct a ChangeForeignKeyToEdgeForeignKeyVersionTriggerGroup to move one FK to an edge table.
   *
   * @param schemaMajorVersion           plugin schema version
   * @param platformDataModelSchemaVersion plugin data model schema version
   * @param dataModelSchemaVersion       plugin data model version
   * @param oldFKColumnName              column name for Foreign Key to move
   * @param newFK                        child end of the edge table into which we are moving the FK
   */
  public ChangeForeignKeyToEdgeForeignKeyVersionTriggerGroup(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion,
      String oldFKColumnName,
      IEdgeLinkPropertyInfo newFK) {
    // The single-key form wraps its one key into a one-element list and shares the private
    // constructor with the plugin form.
    this(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion,
         ImmutableList.of(new EdgeForeignKeyUpgradeInfo(oldFKColumnName, newFK)));
  }

  /**
   * Contruct a ChangeForeignKeyToEdgeForeignKeyVersionTriggerGroup to move multiple FK to edge tables.
   *
   * @param schemaMajorVersion           plugin schema version
   * @param platformDataModelSchemaVersion plugin data model schema version
   * @param dataModelSchemaVersion       plugin data model version
   */
  public ChangeForeignKeyToEdgeForeignKeyVersionTriggerGroup(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion) {
    // The plugin is queried here, at construction, not when triggers are built, so the set of keys
    // is fixed from this point on.
    this(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, getInfosFromPlugin());
  }

  private ChangeForeignKeyToEdgeForeignKeyVersionTriggerGroup(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion,
      Iterable<? extends EdgeForeignKeyUpgradeInfo> infos) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    // ImmutableList.copyOf takes a snapshot of the iterable, so later changes to the source
    // collection do not reach this group. It throws if any element is null.
    _infos = ImmutableList.copyOf(infos);
  }

  /**
   * @return a collection of EdgeForeignKeyUpgradeInfos from any configured IDatabaseUpgrade plugins
   */
  private static Iterable<? extends EdgeForeignKeyUpgradeInfo> getInfosFromPlugin() {
    Iterable<? extends EdgeForeignKeyUpgradeInfo> infos;
    // If no IDatabaseUpgrade plugin is enabled, the list is empty and the group contributes no
    // triggers.
    if (PLDependencies.getPluginConfig().isPluginEnabled(IDatabaseUpgrade.class)) {
      infos = PLDependencies.getPluginConfig().getPlugin(IDatabaseUpgrade.class).getEdgeForeignKeyUpgrades();
    } else {
      infos = Collections.emptyList();
    }

    return infos;
  }

  /**
   * Method to create version triggers necessary to get current.
   */
  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    ArrayList<VersionTrigger> triggers = new ArrayList<VersionTrigger>();
    // For each key the order is create, copy, drop. The copy needs both the new edge table and the
    // old column, so the drop must stay last.
    for (EdgeForeignKeyUpgradeInfo info : _infos) {
      triggers.add(new CreateTable(_schemaMajorVersion, _platformDataModelSchemaVersion, 
                                   _dataModelSchemaVersion,
                            DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(
                                info.getEdgeTableName())));
      triggers.add(new CopyForeignKeyValuesToEdgeTableVersionTrigger(_schemaMajorVersion, 
                                                      _platformDataModelSchemaVersion,
                                                      _dataModelSchemaVersion,
                                                      info.getTableName(),
                                                      info.getFKColumnName(),
                                                      info.getEdgeTableName()));
      triggers.add(new DropColumnVersionTrigger(_schemaMajorVersion, 
                                                _platformDataModelSchemaVersion,
                                                _dataModelSchemaVersion,
                                                info.getTableName(),
                                                info.getFKColumnName()));
    }
    
    // This is an empty array when _infos is empty.
    return triggers.toArray(new VersionTrigger[triggers.size()]);
  }
}
