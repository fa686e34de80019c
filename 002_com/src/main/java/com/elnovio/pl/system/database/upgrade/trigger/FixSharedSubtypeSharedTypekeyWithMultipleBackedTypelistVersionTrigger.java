/*
 * Moves typekey values into the right columns when subtypes of one persistent root entity share a
 * field name, the data model backs that field with different columns, and only one of those
 * columns exists in the database. For each persistent root type that has subtypes and an existing
 * table, execute builds a map from field name to column name to owning types. It then asks
 * getTheOnlyOneColumnExistsWithAllDataForAllSubtypes which single column holds the data now.
 * Finally, updateColumnIfFoundDataInWrongColumnName creates each missing column and moves the rows
 * of the subtypes that belong there.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.api.system.PLLoggerCategory;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypekeyPropertyInfo;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FixSharedSubtypeSharedTypekeyWithMultipleBackedTypelistVersionTrigger extends BeforeUpgradeVersionTrigger {

  public FixSharedSubtypeSharedTypekeyWithMultipleBackedTypelistVersionTrigger(int minorVersionWhenTriggerIsApplicable) {
    super(minorVersionWhenTriggerIsApplicable);
  }

  @Override
  public void execute() {
    Set<IEntityType> entityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
    for (IEntityType entityType : entityTypes) {
      // Non-persistent types have no table, so they are skipped.
      if (!InternalMethods.asIEntityTypeInternal(entityType).isPersistent()) {
        continue;
      }
      // Only root types with at least one subtype are checked, since a field can only be split
      // across columns when several subtypes share the root's table.
      if (entityType.getSupertype() == null && entityType.getAllSubtypes().size() != 0) {
        String tableName = TableMetadata.getTableName(entityType);
        IBeforeUpgradeTable candidateTable = getTable(tableName);
        // A table that is not in the database yet has no data to move.
        if (!candidateTable.exists()) {
          continue;
        }
        TableMetadata tableMetadata = TableMetadata.getTableMetadata(entityType);
        CiHashMap<String, CiHashMap<String, List<IEntityType>>> subTypesByColNameByFieldName = collectFieldsAmongSubtypesWithSameFieldNameDifferentColumnNames(tableMetadata);
        for (Map.Entry<String, CiHashMap<String, List<IEntityType>>> entryByFieldName : subTypesByColNameByFieldName.entrySet()) {
          // A non-null result is the one column that currently holds the values for every subtype
          // sharing this field name.
          String existingColumnName = getTheOnlyOneColumnExistsWithAllDataForAllSubtypes(candidateTable, entryByFieldName);
          if (existingColumnName != null) {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Found subtypes with typekeys that have same field name, different column names and only one column exists in db:");
            updateColumnIfFoundDataInWrongColumnName(candidateTable, entryByFieldName.getValue(), existingColumnName);
          }
        }
      }
    }
  }

  /**
   * Returns the only existing column when the field maps to more than one column, otherwise null.
   * With three columns: if one exists it is returned, if none or all three exist null is returned,
   * and if two exist an exception is thrown.
   */
  private String getTheOnlyOneColumnExistsWithAllDataForAllSubtypes(IBeforeUpgradeTable candidateTable, Map.Entry<String, CiHashMap<String, List<IEntityType>>> entryByFieldName) {
    String theOnlyOneColumnExisted = null;
    CiHashMap<String, List<IEntityType>> entryByColumnNameByFieldName = entryByFieldName.getValue();
    int columnCount = entryByColumnNameByFieldName.size();
    if (columnCount > 1) {
      int existingColumnCount = 0;
      for (String columnName : entryByColumnNameByFieldName.keySet()) {
        IBeforeUpgradeColumn column = candidateTable.getColumn(columnName);
        if (column.exists()) {
          // Keeps the first existing column seen. The value only matters when exactly one exists,
          // since the all-exist case clears it and any other count throws.
          if (theOnlyOneColumnExisted == null) {
            theOnlyOneColumnExisted = columnName;
          }
          existingColumnCount++;
        }
      }
      String fieldName = entryByFieldName.getKey();
      if (existingColumnCount == 0) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("table " + candidateTable.getName() + " has subtype shared typekey by field name " + fieldName + ", but no column");
      } else if (existingColumnCount == 1) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("table " + candidateTable.getName() + " has subtype shared typekey by field name " + fieldName + ", but only one column exists and another " + (columnCount - 1) + " do not");
      } else if (existingColumnCount == columnCount) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("table " + candidateTable.getName() + " has subtype shared typekey by field name " + fieldName + ", but all columns exists");
        // When every column already exists, the data is taken to be split already, so nothing is
        // returned to move.
        theOnlyOneColumnExisted = null;
      } else {
        // Some but not all columns exist, for example two of three, so there is no single source
        // column to move data from and the upgrade stops.
        throw new IllegalStateException(
            "table " + candidateTable.getName() + " has subtype shared typekey by field name " + fieldName + ", but found more than one column containing data for typekey" +
                " in other subtypes with same field name, different column names.");
      }
    }
    return theOnlyOneColumnExisted;
  }

  /**
   * For each column other than the existing one, creates that column and moves the values of the
   * subtypes mapped to it. Example: a field Status backed by column Status for subtype A and
   * Status2 for subtype B, with only Status in the database. Status2 is created, rows whose
   * Subtype is B or a descendant of B get Status copied into Status2 and Status set to null, and
   * A's rows stay as they are.
   */
  private void updateColumnIfFoundDataInWrongColumnName(IBeforeUpgradeTable candidateTable, CiHashMap<String, List<IEntityType>> entryByColumnNameByFieldName, String existingColumnName) {
    for (Map.Entry<String, List<IEntityType>> columnEntry : entryByColumnNameByFieldName.entrySet()) {
      String columnName = columnEntry.getKey();
      if (!columnName.equals(existingColumnName)) {
        IBeforeUpgradeColumn column = candidateTable.getColumn(columnName);
        column.create();
        IBeforeUpgradeUpdateBuilder update = candidateTable.update();
        update.set(candidateTable.getColumn(columnName), candidateTable.getColumn(existingColumnName));
        update.set(candidateTable.getColumn(existingColumnName), null);
        // Rows where the existing column is null have nothing to move and are not touched.
        update.compare(existingColumnName, Relop.NotEquals, null);
        // Limits the move to rows of the types mapped to this column, matched on the Subtype
        // column.
        update.compareIn("Subtype", getSubtypeKeysForSpecificColumn(columnEntry.getValue()));
        int numRows = update.execute();
        if (numRows > 0) {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("In table " + candidateTable.getName() + ", " + numRows + " entries updated to move value from column " + existingColumnName + " to column " + columnName + " for subtype " + Arrays.toString(columnEntry.getValue().toArray()));
        }
      }
    }
  }

  /**
   * Returns the type key ID of each listed subtype followed by those of all its descendants, so
   * rows stored as any descendant type are matched too.
   */
  private List<Integer> getSubtypeKeysForSpecificColumn(List<IEntityType> subtypes) {
    List<Integer> subtypeValues = new ArrayList<Integer>();
    for (IEntityType subtype : subtypes) {
      subtypeValues.add(getTypeKeyID(subtype));
      for (IEntityType subsubtype : subtype.getAllSubtypes()) {
        subtypeValues.add(getTypeKeyID(subsubtype));
      }
    }
    return subtypeValues;
  }

  /**
   * Only columns whose primary property is a typekey are considered. Example: fields named Status
   * on subtypes A and B, backed by columns Status and Status2, give Status → {Status → [A],
   * Status2 → [B]}. A field with only one column entry is later ignored.
   */
  private CiHashMap<String, CiHashMap<String, List<IEntityType>>> collectFieldsAmongSubtypesWithSameFieldNameDifferentColumnNames(TableMetadata tableMetadata) {
    Collection<DBColumnMetadata> columns = tableMetadata.getColumns();
    CiHashMap<String, CiHashMap<String, List<IEntityType>>> subTypesByColNameByFieldName = new CiHashMap<String, CiHashMap<String, List<IEntityType>>>();
    for (DBColumnMetadata column : columns) {
      IEntityPropertyInfo primaryProperty = column.getPrimaryProperty().getProperty();
      if (primaryProperty instanceof ITypekeyPropertyInfo) {
        // The column name comes from the column's primary property, so every property on this
        // column is filed under the same column name.
        String columnName = InternalMethods.asIEntityPropInfoInternal(primaryProperty).getColumnName();
        List<IEntityPropertyInfo> propertyInfos = column.getPropertyInfos();
        for (IEntityPropertyInfo propertyInfo : propertyInfos) {
          String fieldName = propertyInfo.getName();
          IEntityType ownersType = propertyInfo.getOwnersType();
          CiHashMap<String, List<IEntityType>> byFieldName = subTypesByColNameByFieldName.get(fieldName);
          List<IEntityType> subtypes;
          if (byFieldName != null) {
            subtypes = byFieldName.get(columnName);
            if (subtypes == null) {
              subtypes = new ArrayList<IEntityType>();
              byFieldName.put(columnName, subtypes);
            }
          } else {
            byFieldName = new CiHashMap<String, List<IEntityType>>();
            subtypes = new ArrayList<IEntityType>();
            byFieldName.put(columnName, subtypes);
            subTypesByColNameByFieldName.put(fieldName, byFieldName);
          }
          // An owner type is added once for each property on this column that carries this field
          // name.
          subtypes.add(ownersType);
        }
      }
    }
    return subTypesByColNameByFieldName;
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  @Override
  public String getDescription() {
    return "Upgrade typekey data which associates with same field name and different column names among subtypes to store appropriate data in the correct column in the database";
  }
}
