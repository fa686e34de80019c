package com.elnovio.pl.system.database.sql.builder;

import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.impl.ColumnReferenceByName;
import com.elnovio.pl.system.database.sql.impl.DerivedColumnImpl;

/**
 * Builds column references and derived (selected) columns.
 */
public final class FieldExpressions {

  private FieldExpressions() {
  }

  /**
   * A column of a table or alias; a null table name gives the bare column name.
   */
  public static ColumnReference createColumnReferenceByName(String tableName, String columnName) {
    return new ColumnReferenceByName(tableName, columnName);
  }

  /**
   * A selected expression, with an alias unless the alias is null.
   */
  public static DerivedColumn createDerivedColumn(ValueExpression columnExpression, String alias) {
    return new DerivedColumnImpl(columnExpression, alias);
  }
}
