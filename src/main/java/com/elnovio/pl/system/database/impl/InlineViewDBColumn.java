/*
 * Column of an inline view as it is seen from the outer query. The reference it builds is the
 * inline view's own alias, qualified by the alias that the view's inner primary table gives the
 * wrapped column, rather than that column's own table reference.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;

public class InlineViewDBColumn extends DBColumnData
{
  private DBColumnData _data;

  public InlineViewDBColumn(DBColumnData data)
  {
    super(data.getTableObject());
    _data = data;
  }

  public ValueExpression getValueExpression()
  {
    InlineViewTableObjectImpl ivTableObject = (InlineViewTableObjectImpl) _data.getTableObject();

    TableObjectImpl inlineViewTable = (TableObjectImpl) ivTableObject.getPrimaryTableObject();

    return FieldExpressions.createColumnReferenceByName(((TableObjectImpl) getTableObject()).getAlias(),
            inlineViewTable.getAliasForColumn(_data));
  }
}
