/*
 * Writes 'column BETWEEN low AND high', where each bound can be a property column, another column,
 * a bound parameter or an inlined literal.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.predicate.BetweenPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

import gw.entity.IQueryablePropertyInfo;

public class BetweenPredicateBuilder extends AbstractColumnPredicateBuilder
{
  @Override
  public SQLDataHolder getSQLText(DBQuerySupport dbSupport, Predicate inPredicate)
  {
    BetweenPredicate predicate = (BetweenPredicate) inPredicate;

    SQLDataHolder retValue = new SQLDataHolder();

    StringBuffer sql = new StringBuffer();
    appendLHSSQLText(predicate, dbSupport, sql);

    // Parameter control 1 binds every value, 2 binds only when the predicate is marked prepared,
    // and otherwise values are inlined. The flag is computed once so both bounds use the same
    // mode.
    boolean prepare = (dbSupport.getParameterSupportControlValue() == 1) ||
                      (predicate.isPreparedParameter() && (dbSupport.getParameterSupportControlValue() == 2));

    sql.append(" BETWEEN ");
    appendValueSQL(dbSupport, retValue, sql, predicate.getColumn(), predicate.getValue1(), prepare);
    sql.append(" AND ");
    appendValueSQL(dbSupport, retValue, sql, predicate.getColumn(), predicate.getValue2(), prepare);

    retValue.setSqlText(sql);
    return retValue;
  }

  private void appendValueSQL(DBQuerySupport dbSupport,
                              SQLDataHolder retValue,
                              StringBuffer sql,
                              DBColumnData column,
                              Object value,
                              boolean prepare)
  {
    // Each bound is tested in order. A property info becomes that property's column on the
    // predicate column's exposed table, and a DBColumnData writes its own SQL. Anything else, null
    // included, is bound or inlined using the predicate column's data type.
    if (value != null && value instanceof IQueryablePropertyInfo)
    {
      sql.append(column.getExposedTableName()).append('.').append(DBColumnMetadata.getColumn((IQueryablePropertyInfo) value).getColumnName());
    }
    else
    if (value != null && value instanceof DBColumnData)
    {
      ((DBColumnData) value).appendColumnSQL(true, sql);
    }
    else
    if (prepare)
    {
      sql.append(dbSupport.getSQLParameterString(column.getDataType()));
      // Values are added in the same order as their placeholders, so the low bound's value comes
      // before the high bound's.
      retValue.addValue(value, column.getDataType());
    }
    else
    {
      sql.append(dbSupport.getSQLInlineString(value, column.getDataType()));
    }
  }
}
