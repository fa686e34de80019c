/*
 * Plans the upgrade steps that bring a type list table's rows in line with the typecodes its type
 * list defines. upgradeTypelist turns each type key into a row and reads the rows already in the
 * database into a case-insensitive map by typecode. It then sorts the defined rows into updates
 * (present but different) and inserts (absent), and turns rows the upgrader context recorded as
 * orphaned for this table into one delete. Each statement is built as literal SQL and queued on
 * the context as a step rather than run here. When the table does not exist yet, every defined
 * typecode is queued for insert.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.typelist.TypeListColumnMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.step.DeleteRowsStep;
import com.elnovio.pl.system.database.schema.step.PopulateTableStep;
import com.elnovio.util.Assert;

import gw.datatype.JdbcType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Upgrade support for {@link DBTypeListTable}.
 */
public class DBTypeListTableUpgradeSupport extends AbstractDBTableUpgradeSupport {

  /**
   * Same object as the table given to the superclass, kept under its concrete type.
   */
  private DBTypeListTable _typeListTable;

  public DBTypeListTableUpgradeSupport(AbstractDBTable table) {
    super(table);
    // The cast fails with ClassCastException unless the table is a DBTypeListTable.
    _typeListTable = (DBTypeListTable) table;
  }

  private ITypeList getTypeList() {
    return _typeListTable.getTypeList();
  }

  public void addUpgradeSteps(UpgraderContext upgraderContext) {
    // This one-argument addUpdateSteps is inherited; it is not the private overload below that
    // takes the rows to update.
    addUpdateSteps(upgraderContext);
    addUpgradeIndexesSteps(upgraderContext);
  }


  /**
   * Determine whether an upgrade step is needed for this type list table, and if so add it to the
   * upgrade step plan. Computes the difference between the typecodes defined in the system and
   * the typecodes present in the database.
   *
   * @param upgraderContext Upgrader Context to which any upgrade steps should be added.
   * @param tableSchema     Object describing the current database schema; This is in the form of a
   *                        TableSchema object
   */
  public void upgradeTypelist(UpgraderContext upgraderContext, TableSchema tableSchema) {
    // A null schema means the table is not in the database yet, so nothing is compared and all
    // typecodes are inserted.
    boolean tableExists = (tableSchema != null);

    @SuppressWarnings("unchecked")
    List<TypeKey> typeKeys = getTypeList().getTypeKeys();

    // converts the type keys into type list table rows
    TypeListTableRow typecodes[] = new TypeListTableRow[typeKeys.size()];

    // Rows keep the order of the type keys, which is also the order in which inserts are queued.
    for (int index = 0; index < typeKeys.size(); index++) {
      typecodes[index] = new TypeListTableRow(typeKeys.get(index));
    }

    if (tableExists) {
      // Case-insensitive keys make a stored typecode that differs only in letter case count as the
      // same typecode, so it is updated rather than inserted again.
      Map<String, TypeListTableRow> existingTypeCodes = new CaseInsensitiveHashMap();
      readTypecodes(tableSchema, existingTypeCodes);

      // updated & added typecodes
      List<TypeListTableRow> toAdd = new ArrayList<TypeListTableRow>();
      List<TypeListTableRow> toUpdate = new ArrayList<TypeListTableRow>();

      for (TypeListTableRow tc : typecodes) {
        if (existingTypeCodes.containsKey(tc.getTypeCode())) {
          TypeListTableRow existing = existingTypeCodes.get(tc.getTypeCode());
          // A typecode present on both sides is queued for update only when the row comparison
          // reports some difference; identical rows produce no step.
          if (needsUpdate(existing, tc)) {
            toUpdate.add(tc);
          }
        } else {
          toAdd.add(tc);
        }
      }

      if (!toUpdate.isEmpty()) {
        addUpdateSteps(upgraderContext, toUpdate);
      }

      if (!toAdd.isEmpty()) {
        addInsertSteps(upgraderContext, (TypeListTableRow[]) toAdd.toArray(new TypeListTableRow[toAdd.size()]));
      }

      // Orphans are not derived from the comparison above; they come from what the upgrader
      // context recorded, keyed by this table object, and null means there are none.
      TypeListTableRow[] orphanedRows = (TypeListTableRow[]) upgraderContext.getOrphanedTypeCodes().get(_typeListTable);
      if (orphanedRows != null) {
        // The check gets null when the array is non-empty and a message naming the table
        // otherwise, so an empty recorded array is treated as an error instead of producing an
        // empty IN list.
        Assert.check(orphanedRows.length > 0 ? null : "expected length to be > 0 for " + _typeListTable.getName());
        addDeleteSteps(upgraderContext, orphanedRows);
      }
    } else {
      // no type list table, insert *all* existing typecodes
      addInsertSteps(upgraderContext, typecodes);
    }
  }

  private boolean needsUpdate(TypeListTableRow existingValues, TypeListTableRow newValues) {
    // compare yields the differences between the two rows; an empty result means the stored row
    // already matches.
    return !existingValues.compare(newValues).isEmpty();
  }

  private void addDeleteSteps(UpgraderContext upgraderContext, TypeListTableRow[] orphanedRows) {
    StringBuffer sb = new StringBuffer();
    sb.append("DELETE FROM ").append(_typeListTable.getName()).append(" WHERE ").append(TypeListTableMetadata.getInstance().getTypecodeColumn().getName());

    // One orphan gives WHERE <typecode column> = v and several give WHERE <typecode column> IN
    // (v1, v2, ...), each value rendered by the database support as a VARCHAR literal.
    if (orphanedRows.length == 1) {
      sb.append(" = ").append(getDatabase().getDBSupport().getSQLStringValue(orphanedRows[0].getTypeCode(), JdbcType.VARCHAR));
    } else {
      sb.append(" IN (");
      for (int ctr = 0; ctr < orphanedRows.length; ctr++) {
        if (ctr > 0) {
          sb.append(", ");
        }
        sb.append(getDatabase().getDBSupport().getSQLStringValue(orphanedRows[ctr].getTypeCode(), JdbcType.VARCHAR));
      }
      sb.append(")");
    }

    upgraderContext.addStep(new DeleteRowsStep(_typeListTable.getName(), sb.toString()));
  }


  private void addInsertSteps(UpgraderContext upgraderContext, TypeListTableRow[] toAdd) {
    SourceColumn[] physicalColumns = getPhysicalColumns();
    Object[] args = new Object[physicalColumns.length];
    // The generated INSERT names every physical column with one placeholder each, and args is
    // filled in that same column order.
    String insert = getDatabase().getDBSupport().getInsertSQL(getTableName(), physicalColumns, false);
    TypeListTableMetadata tableMetadata = TypeListTableMetadata.getInstance();
    // Without multi-row insert support each typecode becomes its own step labelled with the
    // typecode's name; otherwise rows are batched into shared statements.
    if (!getDatabase().getDBSupport().supportsMultipleInsert()) {
      for (TypeListTableRow tc : toAdd) {
        int columnIndex = 0;
        for (SourceColumn sourceColumn : physicalColumns) {
          TypeListColumnMetadata columnMetadata = tableMetadata.getColumn(sourceColumn.getName());
          // Each value is found through the column metadata of the same name and turned into a SQL
          // literal by the column's persistent data type.
          args[columnIndex++] = sourceColumn.getDataType().asPersistentDataType().toSqlLiteral(tc.getValue(columnMetadata));
        }

        String sql = SQLUtil.format(insert, args);
        upgraderContext.addStep(new PopulateTableStep(getTableName(), null, tc.getName(), sql));
      }
    } else {
      // Cuts the INSERT at its last opening parenthesis, dropping the placeholder list so literal
      // row tuples can be appended after it.
      int parenIndex = insert.lastIndexOf('(');
      insert = insert.substring(0, parenIndex);

      StringBuffer insertArguments = new StringBuffer();
      for (TypeListTableRow tc : toAdd) {
        StringBuffer rowValues = new StringBuffer();
        rowValues.append('(');
        for (int i = 0; i < physicalColumns.length; i++) {
          SourceColumn sourceColumn = physicalColumns[i];
          if (i > 0) {
            rowValues.append(',');
          }
          TypeListColumnMetadata columnMetadata = tableMetadata.getColumn(sourceColumn.getName());
          rowValues.append(sourceColumn.getDataType().asPersistentDataType().toSqlLiteral(tc.getValue(columnMetadata)));
        }
        rowValues.append(')');

        // start a new statement once the SQL would reach 32768 characters
        if (insert.length() + insertArguments.length() + rowValues.length() >= 32768) {
          // Example: with a 100-character prefix, 32600 characters of queued tuples and an
          // 80-character row, 32780 reaches the limit, so the queued tuples are flushed as one
          // statement and this row starts the next batch.
          upgraderContext.addStep(new PopulateTableStep(getTableName(), null, null, insert + insertArguments.toString()));
          insertArguments.setLength(0);
          insertArguments.append(rowValues.toString());
        } else {
          if (insertArguments.length() > 0) {
            insertArguments.append(',');
          }
          insertArguments.append(rowValues.toString());
        }
      }

      // Flushes the last batch; nothing is added when toAdd was empty.
      if (insertArguments.length() > 0) {
        upgraderContext.addStep(new PopulateTableStep(getTableName(), null, null, insert + insertArguments.toString()));
      }
    }
  }


  private void addUpdateSteps(UpgraderContext upgraderContext, List<TypeListTableRow> toUpdate) {
    TypeListTableMetadata tableMetadata = TypeListTableMetadata.getInstance();
    TypeListColumnMetadata idColumnMetadata = tableMetadata.getIdColumn();
    List<SourceColumn> updatableColumns = new ArrayList<SourceColumn>();
    for (SourceColumn column : getPhysicalColumns()) {
      TypeListColumnMetadata columnMetadata = tableMetadata.getColumn(column.getName());
      // The id column is left out of the SET list because it is the key the UPDATE matches on.
      if (!columnMetadata.equals(idColumnMetadata)) {
        updatableColumns.add(column);
      }
    }
    String template = DatabaseDependencies.getDatabase().getDBSupport().getUpdateByKeySQL(getTableName(), updatableColumns.iterator(), idColumnMetadata.getName(), null,
        false, false);
    // args has one slot per physical column: updatable columns fill the leading slots in template
    // order and the id literal takes the last one, which lines up when the id column is one of the
    // physical columns.
    Object[] args = new Object[getPhysicalColumns().length];

    for (TypeListTableRow tc : toUpdate) {
      int columnIndex = 0;
      for (SourceColumn updatableColumn : updatableColumns) {
        TypeListColumnMetadata columnMetadata = tableMetadata.getColumn(updatableColumn.getName());
        args[columnIndex++] = updatableColumn.getDataType().asPersistentDataType().toSqlLiteral(tc.getValue(columnMetadata));
      }
      args[args.length - 1] = idColumnMetadata.getDataType().asPersistentDataType().toSqlLiteral(tc.getId());
      String sql = SQLUtil.format(template, args);
      upgraderContext.addStep(new PopulateTableStep(getTableName(), null, tc.getName(), sql));
    }
  }


  private void readTypecodes(TableSchema tableSchema, Map<String, TypeListTableRow> typeCodes) {
    TypeListTableRow[] rows = _typeListTable.getContentsFromDatabase(tableSchema);
    for (TypeListTableRow tc : rows) {
      // put returns any row already stored under a case-insensitive match; the assert, active only
      // when assertions are enabled, reports it as a duplicate typecode.
      Object existing = typeCodes.put(tc.getTypeCode(), tc);
      assert existing == null : "Duplicate typecode found in type list " + getTableName();
    }
  }
}
