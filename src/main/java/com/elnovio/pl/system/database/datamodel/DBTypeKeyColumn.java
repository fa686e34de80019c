package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.metadata.TypekeyColumnMetadata;

public class DBTypeKeyColumn extends SourceColumn {
  private DBTypeListTable _typeListTable;

  /**
   * When the typelist has no table, only a message is printed and _typeListTable stays null.
   */
  public DBTypeKeyColumn(final String name,
                         final StandardDataModel dataModel,
                         final TypekeyColumnMetadata fieldData,
                         final AbstractDBTable table) {
    super(name, fieldData, table);
    _typeListTable = dataModel.getDBTypeListTable(fieldData.getTypeList());
    if (_typeListTable == null) {
      System.out.println("No typelist table found for " + fieldData.getTypeList().getName());
    }

  }

  /**
   * The predicate is true for rows whose column is non-null and matches no typekey ID. It relies
   * on keys sorted ascending by ID.
   */
  public String getTypeKeyIsValidValuePredicate() {
    final StringBuffer sb = new StringBuffer();
    final String tableName = _table.getName();
    final String typeListTablename = _typeListTable.getName();

    final DBTypeKey[] dbTypeKeys = _typeListTable.getDBTypeKeysOrderedByID();
    sb.append("(").append(_name).append(" IS NOT NULL ");

    // Early out if the typelist has no typekeys: every non-null value is invalid
    if (dbTypeKeys.length == 0)  {
      sb.append(")");
      return sb.toString();
    }
    sb.append("AND ");
    // Handle the case where the typekey IDs form a contiguous range with a simple range check.
    // Note that this trusts that the ID column of the typelist table is unique!
    final int minValue = dbTypeKeys[0].getID();
    final int maxValue = dbTypeKeys[dbTypeKeys.length - 1].getID();
    // The IDs are contiguous when max - min equals count - 1. IDs 3,4,5 give 5 - 3 = 2 = 3 - 1,
    // producing (C IS NOT NULL AND (C < 3 OR C > 5)). IDs 1,2,4 give 3 ≠ 2, so the NOT EXISTS
    // subquery is used.
    if (maxValue - minValue == dbTypeKeys.length - 1) {
      sb.append("(").append(_name).append(" < ").append(minValue).append(" OR ").append(_name).append(" > ").append(maxValue).append("))");
    } else {
      sb.append("NOT EXISTS (SELECT * FROM ").append(typeListTablename).append(" WHERE ").append(tableName).append(".").append(_name).append(" = ").append(typeListTablename).append(".").append(_typeListTable.getIDColumn().getName()).append("))");
    }
    return sb.toString();

  }

   public DBTypeListTable getTypeListTable() {
    return _typeListTable;
  }
}
