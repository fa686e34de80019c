package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.step.AddColumnStep;
import com.elnovio.pl.system.database.schema.step.AlterColumnLengthStep;
import com.elnovio.pl.system.database.schema.step.AlterColumnsNullabilitiesStep;
import com.elnovio.pl.system.database.schema.step.UpdateDenormColumnsStep;
import com.elnovio.pl.system.database.schema.step.UpdateNullsToDefaultValuesStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ColumnChanges collects the new columns, the columns changing length or nullability, and the
 * denorm columns needing an update for one table. After all columns are processed, they are
 * turned into upgrade steps by generateSteps().
 */
public class ColumnChanges {
  /**
   * Insertion order is kept. It sets the column order in the ADD COLUMN SQL, and a single new
   * column is read at index 0.
   */
  private List<SourceColumnUpgradeSupport>                  _newColumns = new ArrayList<SourceColumnUpgradeSupport>();
  /**
   * A column marked for both length and nullability shares one entry. HashMap iteration order is
   * unspecified, so the order of length steps can vary.
   */
  private Map<SourceColumnUpgradeSupport,ChangingColumnDesc> _changingColumns = new HashMap<SourceColumnUpgradeSupport, ChangingColumnDesc>();

  /**
   * A set, so a column flagged more than once is updated once.
   */
  private Set<SourceColumn> _denormColumnsNeededUpdating = new HashSet<SourceColumn>();

  private UpgraderContext   _upgraderContext;
  private TableSchema       _tableSchema;

  /**
   * Requires the upgrader context and the table schema for which the steps will later be
   * generated during the generateSteps call.
   */
  public ColumnChanges(UpgraderContext upgraderContext, TableSchema schema) {
    _upgraderContext = upgraderContext;
    _tableSchema     = schema;
  }

  /**
   * Returns the collection of new columns.
   */
  List<SourceColumnUpgradeSupport> getNewColumns() {
    return _newColumns;
  }


  /**
   * Adds upgrade steps to the UpgraderContext for all collected column changes.
   */
  void generateSteps() {
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();

    // The table must be registered in the data model under the schema's name. Otherwise
    // abstractTable is null and the next line throws NullPointerException.
    AbstractTable abstractTable = (AbstractTable) DatabaseDependencies.getDatabase ()
        .getDataModel().getAbstractDBTablesByName().get(_tableSchema.getName());

    String tableName = abstractTable.getName();

    // Columns whose nullability is changing, including new non-nullable columns.
    List<DBColumn> changingNullabilityColumns = new ArrayList<DBColumn>();

    // Alter the length of the changing columns; columns changing nullability are
    // collected and handled below.
    Iterator<SourceColumnUpgradeSupport> changingIter = _changingColumns.keySet().iterator();

    while(changingIter.hasNext()) {
      SourceColumnUpgradeSupport scus = changingIter.next();

      SourceColumn sourceColumn = scus.getSourceColumn();

      ChangingColumnDesc ccd = _changingColumns.get(scus);

      if (ccd.isChangingLength()) {
        String[] alterLengthSQL  = dbCatalogSupport.alterColumnSQL(sourceColumn.getTable(), sourceColumn).withLength().getSql();
        for (String sql : alterLengthSQL) {
          _upgraderContext.addStep(new AlterColumnLengthStep(sourceColumn, sql));
        }
        // A changed length marks every database index containing the column for forced drop.
        forceRecreationOfIndexesOnColumn(sourceColumn);
      }

      if (ccd.isChangingNullability()) {
        changingNullabilityColumns.add(sourceColumn);
      }
    }
    // At this point the list holds only existing changing columns. New non-nullable columns are
    // appended later, so they never get this null fill.
    for (DBColumn sourceColumn : changingNullabilityColumns) {
      // if no longer nullable, and a default value exists, update column to default value
      forceRecreationOfIndexesOnColumn((SourceColumn)sourceColumn);
      // Existing nulls are filled with the default first, since altering a column to NOT NULL
      // fails while nulls remain. Columns becoming nullable, or without a default, get no update.
      if ((sourceColumn.isNullableInDatabase() == false) && (sourceColumn.getDefaultValue() != null)) {
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE ").append(abstractTable.getName()).append( " SET " ).append( sourceColumn.getName() );
        // The column's persistent data type renders the default as a SQL literal. Example: UPDATE
        // T SET C = <literal> WHERE C IS NULL.
        sb.append(" = ").append(sourceColumn.getDataType().asPersistentDataType().toSqlLiteral(sourceColumn.getDefaultValue()));
        sb.append(" WHERE ").append(sourceColumn.getName()).append(" IS NULL");
        _upgraderContext.addStep(new UpdateNullsToDefaultValuesStep(abstractTable, sourceColumn.getName(), sourceColumn.getDefaultValue().toString(), sb.toString()));
      }
    }

    List<String> columnDefinitions = new ArrayList<String>();
    List<SourceColumn> newColumns = new ArrayList<SourceColumn>();

    List<SourceColumn> newDenormColumns = new ArrayList<SourceColumn>();
    List<SourceColumn> newDefaultOnBaseTypeColumns = new ArrayList<SourceColumn>();
    for(SourceColumnUpgradeSupport scus : _newColumns) {
      SourceColumn sourceColumn = scus.getSourceColumn();
      newColumns.add(sourceColumn);

      String colSQL = dbCatalogSupport.getCreateColumnSQL(sourceColumn, false, false);
      columnDefinitions.add(colSQL);

      // if this column is encrypted, populate the encrypted column registry
      if (sourceColumn.isEncrypted()) {
        // The registry is populated once per encrypted new column, each call with a one-element
        // list.
        List<SourceColumn> encryptedColumns = Collections.singletonList(sourceColumn);
        DatabaseDependencies.getDatabase().getDataModel().getDataModelUpgradeSupport().
            populateEncryptedColumnRegistry(_upgraderContext, encryptedColumns);
      }

      // If the column has a default then we need to create SQL for the value.
      if(sourceColumn.getDefaultValue() != null) {
        if (!sourceColumn.isOnSubtype())  {
          // base type columns are updated together below
          newDefaultOnBaseTypeColumns.add(sourceColumn);
        } else {
          // subtype columns are updated one at a time
          String sql = AbstractDBTableUpgradeSupport.generateDefaultValueUpdateSQL(tableName, sourceColumn);
          _upgraderContext.addStep(new UpdateNullsToDefaultValuesStep(abstractTable, sourceColumn.getName(),
              sourceColumn.getDefaultValue().toString(), sql));
        }
      }

      // non-nullable new columns also get their nullability altered
      if (sourceColumn.isNullableInDatabase() == false) {
        // These columns are appended after the null-fill loop above, so they are only included in
        // the nullability alteration below.
        changingNullabilityColumns.add(sourceColumn);
      }

      if (sourceColumn.isDenormColumn()) {
        newDenormColumns.add(sourceColumn);
      }
    }

    // Update all new base type columns that have a default in a single statement.
    if(newDefaultOnBaseTypeColumns.size() > 0) {
      String sql = AbstractDBTableUpgradeSupport.generateDefaultValuesOnBaseTypeUpdateSQL(tableName, newDefaultOnBaseTypeColumns);
      String columnStr = null;
      String defaultStr = null;
      // Step label: several columns give "3 columns" as both column and default text. A single
      // column gives its name and default value.
      if (newDefaultOnBaseTypeColumns.size() > 1) {
        columnStr = newDefaultOnBaseTypeColumns.size() + " columns";
        defaultStr = columnStr;
      } else {
        columnStr = newDefaultOnBaseTypeColumns.get(0).getName();
        defaultStr = newDefaultOnBaseTypeColumns.get(0).getDefaultValue().toString();
      }
      _upgraderContext.addStep(new UpdateNullsToDefaultValuesStep(abstractTable, columnStr, defaultStr, sql));
    }

    // One call covers all columns. Each returned statement becomes its own step, and each step
    // lists every column.
    if(changingNullabilityColumns.size() > 0) {
      String[] nullabilitySQL = dbCatalogSupport.getAlterColumnNullabilitySQL(abstractTable, changingNullabilityColumns);
      for(String aNullabilitySQL : nullabilitySQL) {
        _upgraderContext.addStep(new AlterColumnsNullabilitiesStep(abstractTable, changingNullabilityColumns, aNullabilitySQL));
      }
    }

    // Add the new columns
    if (_newColumns.size() > 0) {
      // columnDefinitions and newColumns are built in step from _newColumns, so their sizes match
      // _newColumns.
      String[] sqls = dbCatalogSupport.getAddColumnsSQL(tableName, columnDefinitions);
      for (String sql : sqls) {
        // several new columns share one step; a single column gets a step of its own
        if(columnDefinitions.size() > 1) {
          _upgraderContext.addStep(new AddColumnStep(abstractTable, newColumns, sql));
        } else {
          _upgraderContext.addStep(new AddColumnStep(_newColumns.get(0).getSourceColumn(), sql));
        }
      }

    }

    // Update the new denorm columns and those flagged as needing an update.
    if (newDenormColumns.size() > 0 || _denormColumnsNeededUpdating.size() > 0) {
      // New denorm columns come first, then flagged ones in set iteration order.
      List<SourceColumn> allDenormColumnsBeingUpdated = new ArrayList<SourceColumn>();
      allDenormColumnsBeingUpdated.addAll(newDenormColumns);
      Iterator<SourceColumn> denormUpdatingIterator = _denormColumnsNeededUpdating.iterator();
      while (denormUpdatingIterator.hasNext()) {
        allDenormColumnsBeingUpdated.add(denormUpdatingIterator.next());
      }
      StringBuffer sql = new StringBuffer();
      sql.append("UPDATE ").append(tableName).append(" SET ");

      boolean first = true;
      for (SourceColumn sourceColumn : allDenormColumnsBeingUpdated) {
        // Each denorm column is set from the search denorm function F applied to its non-denorm
        // column. Example: UPDATE T SET A_D = F(A), B_D = F(B).
        String value = dbSupport.getSearchDenormFunction()+ "("+ sourceColumn.getNonDenormColumnName() + ")";
        if (!first) {
          sql.append(", ");
        } else {
          first = false;
        }
        sql.append(sourceColumn.getName()).append(" = ").append(value);
      }
      String columnName;
      // One column is named. Several give a label like "2 denorm columns".
      if (allDenormColumnsBeingUpdated.size() == 1) {
        columnName = allDenormColumnsBeingUpdated.get(0).getName();
      } else {
        columnName = allDenormColumnsBeingUpdated.size() + " denorm columns";
      }
      // Reason text is "New column(s) added", the context's reason, or both joined with " and ".
      StringBuilder objName = new StringBuilder();
      objName.append(newDenormColumns.size() > 0 ? "New column(s) added" : "");
      objName.append(newDenormColumns.size() > 0 && _denormColumnsNeededUpdating.size() > 0 ? " and " : "");
      objName.append(_denormColumnsNeededUpdating.size() > 0 ? _upgraderContext.getUpdateDenormColumnsReason() : "");
      _upgraderContext.addStep(new UpdateDenormColumnsStep(tableName, columnName, objName.toString(), sql.toString()));
    }
  }

  /**
   * Adds a new column to be created.
   */
  void addNewColumn(SourceColumnUpgradeSupport newColumn) {
    _newColumns.add(newColumn);
  }

  /**
   * Marks a column as changing length.
   */
  void addChangingLengthColumn(SourceColumnUpgradeSupport changingColumn) {
    // The entry is created on first mark, so length and nullability flags build up on one entry.
    ChangingColumnDesc changingColumnDesc = _changingColumns.get(changingColumn);
    if(changingColumnDesc == null) {
      changingColumnDesc = new ChangingColumnDesc();
      _changingColumns.put(changingColumn, changingColumnDesc);
    }
    changingColumnDesc.setChangingLength();
  }

  /**
   * Marks a column as changing nullability.
   */
  void addChangingNullabilityColumn(SourceColumnUpgradeSupport changingColumn) {
    ChangingColumnDesc changingColumnDesc = _changingColumns.get(changingColumn);
    if(changingColumnDesc == null) {
      changingColumnDesc = new ChangingColumnDesc();
      _changingColumns.put(changingColumn, changingColumnDesc);
    }
    changingColumnDesc.setChangingNullability();
  }

  /**
   * Flags a denorm column as needing its values updated.
   */
  void addDenormColumnsNeedingUpdating(SourceColumnUpgradeSupport denormColum) {
    _denormColumnsNeededUpdating.add(denormColum.getSourceColumn());
  }

  /**
   * Returns the upgrader context connected with the column changes.
   */
  public UpgraderContext getUpgraderContext() {
    return _upgraderContext;
  }

  public TableSchema getTableSchema() {
    return _tableSchema;
  }

  /**
   * Forces the column based indexes in the database that include the given column
   * to be dropped.
   */
  private void forceRecreationOfIndexesOnColumn(SourceColumn sourceColumn) {
    // Each index name found in the database is looked up in this table's schema under the same
    // name.
    String[] dbIndexNamees = DatabaseDependencies.getDatabase().getDBCatalogSupport().
        getNamesOfColumnBasedIndexesWhichIncludeColumn(sourceColumn.getTable().getName(), sourceColumn.getName());
    for (String dbIndexName : dbIndexNamees) {
      ColumnBasedIndexSchema indexSchema = _tableSchema.getColumnBasedIndexSchema(dbIndexName);
      indexSchema.setForceDrop(true);
    }
  }

  /**
   * Records how a column is changing.
   */
  private class ChangingColumnDesc {
    private boolean _changingLength = false;
    private boolean _changingNullability = false;

    ChangingColumnDesc() {
    }

    boolean isChangingLength() {
      return _changingLength;
    }

    void setChangingLength() {
      _changingLength = true;
    }

    boolean isChangingNullability() {
      return _changingNullability;
    }

    void setChangingNullability() {
      _changingNullability = true;
    }
  }
}
