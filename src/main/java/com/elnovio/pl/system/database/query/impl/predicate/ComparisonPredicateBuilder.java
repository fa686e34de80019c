/*
 * Turns a comparison predicate into an SQL comparison between the column and a value. A null value
 * short-circuits to a null test or constant false. Otherwise the right operand is chosen by the
 * kind of value, and both sides may be wrapped in the search-denorm function for case-insensitive
 * or denormalized columns. The result carries a flag saying whether an IS NOT NULL check may be
 * added.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.commons.entity.type2.LinguisticDenormUtil;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.database.sql.builder.NonLiteralValues;
import com.elnovio.pl.system.database.sql.builder.Predicates;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

public class ComparisonPredicateBuilder extends AbstractColumnPredicateBuilder {

  public BooleanExpression getBooleanExpression(Predicate inPredicate) {

    final ComparisonPredicate predicate = (ComparisonPredicate) inPredicate;

    final Object value = predicate.getValue();
    ValueExpression leftValue = getLeft(predicate);
    if (value == null) {
      // Only not-equal and equal have a null form, giving IS NOT NULL and IS NULL; every other
      // operator against null falls through to constant false.
      if ( predicate.getRelop().equals(Relop.NE_RELOP)) {
        return Predicates.createIsNotNullPredicate(leftValue);
      } else if (predicate.getRelop().equals(Relop.EQ_RELOP)) {
        return Predicates.createIsNullPredicate(leftValue);
      }
      // a column value is never equal to null
      return Predicates.createBooleanExpressionFalse();
    }

    // The left side is wrapped only when ignoring case on a column that is not already a
    // linguistic denorm column; denorm columns are compared as stored.
    if (predicate.isIgnoreCase() && !LinguisticDenormUtil.isLinguisticDenorm(predicate.getColumn().getProperty())) {
      leftValue = NonLiteralValues.createSearchDenormFunction(leftValue);
    }

    ValueExpression rightValue;
    DBColumnData predicateColumn = predicate.getColumn();
    // The checks run in this order: property reference, column data, constant-function literal,
    // then parameter or inline value. Unlike BetweenPredicateBuilder, the constant-function
    // literal applies whether or not prepared parameters are on.
    if (value instanceof IEntityPropertyInfo) {
      String columnName = DBColumnMetadata.getColumn((IEntityPropertyInfo) value).getColumnName();
      // The property's column is qualified with the predicate column's exposed table name, so both
      // sides resolve against the same alias.
      rightValue = FieldExpressions.createColumnReferenceByName(predicateColumn.getExposedTableName(), columnName);
    } else if (value instanceof DBColumnData) {
        rightValue = ((DBColumnData) value).getValueExpression();
    } else if (predicateColumn instanceof SQLFunctionColumn && ((SQLFunctionColumn)predicate.getColumn()).getFunction() instanceof ConstantFunction) {
        IDataType dataType = ((SQLFunctionColumn)predicate.getColumn()).getFunction().getDataTypeForColumn();
        if (dataType == null) {
          rightValue = LiteralValues.createStringLiteralValue(value.toString());
        } else {
          rightValue = LiteralValues.createSQLLiteralValue(value, dataType);
        }
    } else {
      if (predicate.isPreparedParameter()) {
        rightValue = NonLiteralValues.createParameterizedValue(value, predicateColumn.getDataType());
      } else {
        rightValue = NonLiteralValues.createSQLInlineStringValue(value, predicateColumn.getDataType());
      }
    }

    // The right side is wrapped when ignoring case, or when the property is a real linguistic
    // denorm column even without ignore-case. For example, ignore-case on a denorm column leaves
    // the left side raw but still wraps the right side.
    if (predicate.isIgnoreCase() ||
        ( predicateColumn.getProperty() != null
          && InternalMethods.asIQueryablePropertyInfoInternal(predicateColumn.getProperty()).isColumn() &&
          LinguisticDenormUtil.isLinguisticDenorm(predicateColumn.getProperty()))) {
      rightValue = NonLiteralValues.createSearchDenormFunction(rightValue);
    }

    // The flag is true only for a nullable column compared with a plain value. Non-nullable
    // columns and column-to-column comparisons turn it off.
    boolean mayAddIsNotNull = true;
    if (!predicateColumn.isNullable() || value instanceof IEntityPropertyInfo || value instanceof DBColumnData) {
      mayAddIsNotNull = false;
    }
    com.elnovio.pl.system.database.sql.ComparisonPredicate comparisonPredicate =
            Predicates.createComparisonPredicate(leftValue, predicate.getRelop(), rightValue);
    comparisonPredicate.setMayAddIsNotNull(mayAddIsNotNull);
    return comparisonPredicate;
  }
}
