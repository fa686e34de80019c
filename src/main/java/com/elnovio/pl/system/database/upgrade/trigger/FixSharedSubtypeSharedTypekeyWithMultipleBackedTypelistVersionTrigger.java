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

/**
 * For persistent root types with subtypes, this finds typekey fields that share one field name but
 * map to different columns in different subtypes. When only some of those columns exist in the
 * database, it moves each subtype's values into that subtype's own column.
 */
public class FixSharedSubtypeSharedTypekeyWithMultipleBackedTypelistVersionTrigger extends BeforeUpgradeVersionTrigger {

  public FixSharedSubtypeSharedTypekeyWithMultipleBackedTypelistVersionTrigger(final int minorVersionWhenTriggerIsApplicable) {
    super(minorVersionWhenTriggerIsApplicable);
  }

  @Override
  public void execute() {
    Set<IEntityType> entityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
    for (IEntityType entityType : entityTypes) {
      // process persistent root types of a table that have at least one subtype
      if (InternalMethods.asIEntityTypeInternal(entityType).isPersistent()) {
        // Only root types are taken, since subtypes live in their root's table.
        if (entityType.getSupertype_Entity() == null              // process root types only
          && entityType.getAllSubtypes().size() != 0) {           // process when types have at least one subtype
          String tableName = TableMetadata.getTableName(entityType);
          IBeforeUpgradeTable candidateTable = getTable(tableName);
          if (candidateTable.exists()) {
            TableMetadata tableMetadata = TableMetadata.getTableMetadata(entityType);

            // Field name maps to column name, which maps to owning types. Keys are
            // case-insensitive.
            final CiHashMap<String, CiHashMap<String, List<IEntityType>>> subTypesByColNameByFieldName = collectFieldsAmongSubtypesWithSameFieldNameDifferentColumnNames(tableMetadata);

            for (Map.Entry<String, CiHashMap<String, List<IEntityType>>> entryByFieldName : subTypesByColNameByFieldName.entrySet()) {
              // Null means there is nothing to move for this field.
              String existingColumnName = getTheOnlyOneColumnExistsWithAllDataForAllSubtypes(candidateTable, entryByFieldName);

              if (existingColumnName != null) {
                PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Found subtypes with typekeys that have same field name, different column names and only one column exists in db:");
                updateColumnIfFoundDataInWrongColumnName(candidateTable, entryByFieldName.getValue(), existingColumnName);
              }
            }
          }
        }
      }
    }
  }

  //Examples:
  // table TABLE1 has
  //  subtype1 shared typekey by field name ABC and it contains data stored in column XYZ,
  //  subtype2 shared typekey by field name ABC and it contains data stored in column XYZ,
  //  subtype3 shared typekey by field name ABC and it does not contain data
  // table TABLE2 has
  //  subtype1 shared typekey by field name ABC and it contains data stored in column XYZ,
  //  subtype1 shared typekey by field name EF and it contains data stored in column BCD,
  //  subtype2 shared typekey by field name ABC and it contains data stored in column XYZ,
  //  subtype2 shared typekey by field name EF and it contains data stored in column BCD,
  //  subtype3 shared typekey by field name ABC and it contains data stored in column JJJ,
  //  subtype3 shared typekey by field name EF and it contains data stored in column KKK,
  private String getTheOnlyOneColumnExistsWithAllDataForAllSubtypes(IBeforeUpgradeTable candidateTable,
                                                                    Map.Entry<String, CiHashMap<String, List<IEntityType>>> entryByFieldName) {
    String theOnlyOneColumnExisted = null;
    CiHashMap<String, List<IEntityType>> entryByColumnNameByFieldName = entryByFieldName.getValue();
    int columnCount = entryByColumnNameByFieldName.size();
    // A field backed by a single column has nothing to reconcile.
    if (columnCount > 1) {
      int existingColumnCount = 0;
      for (String columnName : entryByColumnNameByFieldName.keySet()) {
        IBeforeUpgradeColumn column = candidateTable.getColumn(columnName);
        if (column.exists()) {
          // if entered for the first time
          if (theOnlyOneColumnExisted == null) {
            theOnlyOneColumnExisted = columnName;
          }
          existingColumnCount++;
        }
      }
      String fieldName = entryByFieldName.getKey();
      if (existingColumnCount == 0) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("table " + candidateTable.getName() +
          " has subtype shared typekey by field name " + fieldName + ", but no column");
      } else if (existingColumnCount == 1) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("table " + candidateTable.getName() +
          " has subtype shared typekey by field name " + fieldName + ", but only one column exists and another " + (columnCount - 1) + " do not");
      } else if (existingColumnCount != columnCount) {
        throw new IllegalStateException("table " + candidateTable.getName() +
          " has subtype shared typekey by field name " + fieldName + ", but found more than one column containing data for typekey in other subtypes with same field name, different column names.");
      } else {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("table " + candidateTable.getName() +
          " has subtype shared typekey by field name " + fieldName + ", but all columns exists");
        theOnlyOneColumnExisted = null;
      }
    }
    return theOnlyOneColumnExisted;
  }

  /**
   * Each column other than the source gets the source's non-null values, but only for rows of the
   * subtypes mapped to it, and the source is cleared for those rows.
   */
  private void updateColumnIfFoundDataInWrongColumnName(IBeforeUpgradeTable candidateTable,
                                                        CiHashMap<String, List<IEntityType>> entryByColumnNameByFieldName,
                                                        String existingColumnName) {
    for (Map.Entry<String, List<IEntityType>> columnEntry : entryByColumnNameByFieldName.entrySet()) {
      String columnName = columnEntry.getKey();
      // skip the column that already holds the data
      if (columnName.equals(existingColumnName)) {
        continue;
      }

      // create the target column
      IBeforeUpgradeColumn column = candidateTable.getColumn(columnName);
      column.create();

      // move column data
      IBeforeUpgradeUpdateBuilder update = candidateTable.update();
      update.set(candidateTable.getColumn(columnName), candidateTable.getColumn(existingColumnName));
      // set null to the old column
      update.set(candidateTable.getColumn(existingColumnName), null);
      // update only the row that has value in the wrong column name
      update.compare(existingColumnName, Relop.NotEquals, null);
      // update subtypekeys for specific column
      update.compareIn("Subtype", getSubtypeKeysForSpecificColumn(columnEntry.getValue()));

      // numRows counts the rows moved for this column's subtypes.
      int numRows = update.execute();
      if (numRows > 0) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("In table " + candidateTable.getName() + ", " + numRows +
          " entries updated to move value from column " + existingColumnName + " to column " + columnName +
          " for subtype " + Arrays.toString(columnEntry.getValue().toArray()));
      }
    }
  }

  /**
   * Each listed type's descendants are included because their rows store the field in the same
   * column. The list may hold duplicates.
   */
  private List<Integer> getSubtypeKeysForSpecificColumn(final List<IEntityType> subtypes) {
    List<Integer> subtypeValues = new ArrayList<Integer>();
    for (IEntityType subtype : subtypes) {
      subtypeValues.add(getTypeKeyID(subtype));
      List<IEntityType> allSubtypes = subtype.getAllSubtypes();
      for (IEntityType subsubtype : allSubtypes) {
        subtypeValues.add(getTypeKeyID(subsubtype));
      }
    }
    return subtypeValues;
  }

  /*
    gathered  table metadata will be
    {
    subid : {
              column1 : [entityType1, entityType2, ....],
              column2 : [entityType3, entityType4, ....]
    },
    submisscreditcardtype : {
              column1 : [entityType1, entityType2, ....],
              column2 : [entityType3, entityType4, ....]
    }
    }
   */
  private CiHashMap<String, CiHashMap<String, List<IEntityType>>> collectFieldsAmongSubtypesWithSameFieldNameDifferentColumnNames(TableMetadata tableMetadata) {
    // Only columns whose primary property is a typekey are taken. Every property sharing such a
    // column is recorded under its own field name, so one column can appear under several field
    // names.
    final Collection<DBColumnMetadata> columns = tableMetadata.getColumns();
    final CiHashMap<String, CiHashMap<String, List<IEntityType>>> subTypesByColNameByFieldName = new CiHashMap<String, CiHashMap<String, List<IEntityType>>>();


    for (DBColumnMetadata column : columns) {
      IEntityPropertyInfo primaryProperty = column.getPrimaryProperty().getProperty();
      if (primaryProperty instanceof ITypekeyPropertyInfo) {
        final String columnName = InternalMethods.asIEntityPropInfoInternal(primaryProperty).getColumnName();
        final List<IEntityPropertyInfo> propertyInfos = column.getPropertyInfos();

        for (IEntityPropertyInfo propertyInfo : propertyInfos) {
          final String fieldName = propertyInfo.getName();
          final IEntityType ownersType = propertyInfo.getOwnersType_Entity();
          //collect
          //subid : { column1(tk_subtype1, tk_subtype2, ....), column2(subtype3....) }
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
