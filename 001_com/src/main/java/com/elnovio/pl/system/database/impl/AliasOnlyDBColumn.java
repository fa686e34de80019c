/*
 * Renders a column of an inline view as the view table's alias, a dot, and the alias that the
 * view's primary table object gives the wrapped column; rendering without an alias throws.
 */
package com.elnovio.pl.system.database.impl;

public class AliasOnlyDBColumn extends DBColumnData {
  private DBColumnData _data;

  public AliasOnlyDBColumn(DBColumnData data) {
    super(data.getTableSuffix());
    _data = data;
  }

  public void appendColumnSQL(boolean useAlias, StringBuffer sb) {
    if (!useAlias)
      throw new IllegalArgumentException("This must always use an alias");
    TableObjectImpl inlineViewTable = (TableObjectImpl) _data.getTableSuffix();
    inlineViewTable= (TableObjectImpl) inlineViewTable.getInlineViewQuery().getPrimaryTableObject();
    sb.append(getTableSuffix().getAlias()).append(".").append(inlineViewTable.getAliasForColumn(_data));
  }
}
