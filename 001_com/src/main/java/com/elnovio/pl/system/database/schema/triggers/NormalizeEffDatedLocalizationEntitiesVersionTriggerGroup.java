/*
 * Finds, once at construction, every localized column of the effective-dated and effective-dated
 * branch root tables. For each column it runs a uniqueness version check and supplies one
 * normalization trigger. Both walk the same list, so checks and triggers cover the same columns,
 * and each trigger gets the group's schema version numbers.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a normalization trigger, and runs a uniqueness check, for each localized column of the effective-dated
 * root tables.
 */
public class NormalizeEffDatedLocalizationEntitiesVersionTriggerGroup extends VersionTriggerGroupBase {
  /**
   * Computed in the constructor from table metadata, so that metadata must be available when the
   * group is built.
   */
  private final List<IColumnPropInfoInternal> _effDatedLocalizedColumns;

  public NormalizeEffDatedLocalizationEntitiesVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, 0);
    setApplicableToPlatform(true);
    setApplicableToNonPlatform(false);

    _effDatedLocalizedColumns = calculateEffDatedLocalizedColumns();
  }

  /**
   * Runs the uniqueness check for each column in list order, creating a new check object each
   * time.
   */
  public void executeVersionChecks(Upgrader upgrader) {
    for (IColumnPropInfoInternal column : _effDatedLocalizedColumns) {
      new EffDatedLocalizationUniquenessVersionCheck(_schemaMajorVersion, _platformDataModelSchemaVersion, column).verifyUpgradibility(upgrader);
    }
  }

  /**
   * Builds new trigger objects on every call, one per column in list order; with no localized
   * columns the array is empty.
   */
  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    ArrayList<VersionTrigger> triggers = Lists.newArrayList();
    for (IColumnPropInfoInternal column : _effDatedLocalizedColumns) {
      triggers.add(new NormalizeEffDatedLocalizationEntitiesVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, column));
    }
    return Iterables.toArray(triggers, VersionTrigger.class);
  }

  /**
   * Only root tables are scanned, and a table is kept if its type is effective-dated or an
   * effective-dated branch. A column counts when its primary property is a column property that
   * has localization.
   */
  private List<IColumnPropInfoInternal> calculateEffDatedLocalizedColumns() {
    ArrayList<IColumnPropInfoInternal> columns = Lists.newArrayList();
    for (TableMetadata tableMetadata : DatabaseDependencies.getTableMetadataFactory().getRootTables()) {
      if (!tableMetadata.getType().isEffDated() && !tableMetadata.getType().isEffDatedBranch()) {
        continue;
      }

      for (DBColumnMetadata columnMetadata : tableMetadata.getColumns()) {
        IEntityPropertyInfo property = columnMetadata.getPrimaryProperty().getProperty();
        if (property instanceof IColumnPropInfoInternal) {
          IColumnPropInfoInternal column = (IColumnPropInfoInternal)property;
          if (column.hasLocalization()) {
            columns.add(column);
          }
        }
      }
    }
    return columns;
  }
}
