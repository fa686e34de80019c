/*
 * Turns a between predicate into an SQL BETWEEN on the predicate's column. Both bounds go through
 * getValue. A queryable property becomes a column reference, and a DBColumnData contributes its
 * own value expression. Any other value becomes a literal, a bind parameter or an inline string,
 * depending on the column and the prepared-parameter flag.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.predicate.BetweenPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.database.sql.builder.NonLiteralValues;
import com.elnovio.pl.system.database.sql.builder.Predicates;

import gw.datatype.IDataType;
import gw.entity.IQueryablePropertyInfo;

public class BetweenPredicateBuilder extends AbstractColumnPredicateBuilder {

  public BooleanExpression getBooleanExpression(Predicate inPredicate) {

    final BetweenPredicate predicate = (BetweenPredicate) inPredicate;
    final boolean preparedParameter = predicate.isPreparedParameter();

    // The predicate's column is passed as both predicateColumn and column, so the
    // constant-function check and the value's data type both come from the same column.
    ValueExpression start = getValue(predicate.getColumn(), predicate.getColumn(), predicate.getValue1(), preparedParameter);
    ValueExpression end = getValue(predicate.getColumn(), predicate.getColumn(), predicate.getValue2(), preparedParameter);
    return Predicates.createBetweenPredicate(getLeft(predicate), start, end);
  }

  private ValueExpression getValue(DBColumnData predicateColumn, DBColumnData column, Object value, boolean preparedParameter) {
    if (value == null || !(value instanceof IQueryablePropertyInfo)) {
      // A DBColumnData bound compares column to column, using that column's own expression instead
      // of a literal or parameter.
      if (value != null  && value instanceof DBColumnData) {
        return ((DBColumnData)value).getValueExpression();
      }
      // The constant-function literal path is reached only with prepared parameters on. In inline
      // mode every plain value becomes an inline string typed by the column.
      if (preparedParameter){
        if (predicateColumn instanceof SQLFunctionColumn && ((SQLFunctionColumn) predicateColumn).getFunction() instanceof ConstantFunction){
          IDataType dataType = ((SQLFunctionColumn)predicateColumn).getFunction().getDataTypeForColumn();
          // When the constant function reports no data type, the value is emitted as a string
          // literal of its toString.
          if (dataType == null) {
            return LiteralValues.createStringLiteralValue(value.toString());
          }
          return LiteralValues.createSQLLiteralValue(value, dataType);
        } else {
          return NonLiteralValues.createParameterizedValue(value, column.getDataType());
        }
      } else {
        return NonLiteralValues.createSQLInlineStringValue(value, column.getDataType());
      }
    } else {
      // The referenced column is qualified with the predicate column's exposed table name, so it
      // resolves against the same table alias as the left operand.
      String columnName = DBColumnMetadata.getColumn((IQueryablePropertyInfo) value).getColumnName();
      return FieldExpressions.createColumnReferenceByName(column.getExposedTableName(), columnName);
    }
  }
}
