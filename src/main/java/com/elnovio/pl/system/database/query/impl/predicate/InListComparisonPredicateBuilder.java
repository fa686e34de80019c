/*
 * Turns an IN-list predicate into SQL IN or NOT IN on its column. An empty list returns a constant
 * expression tagged with a comment naming the entity and column. Otherwise each value becomes one
 * list entry typed by the column. The entry is a bind parameter or inline string after
 * convertValue, or a plain string literal when the column has no data type.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.predicate.InListComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.database.sql.builder.NonLiteralValues;
import com.elnovio.pl.system.database.sql.builder.Predicates;
import com.elnovio.pl.system.database.sql.impl.BooleanExpressionFalse;
import com.elnovio.pl.system.database.sql.impl.BooleanExpressionTrue;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.IDataType;

import java.util.ArrayList;
import java.util.List;

public class InListComparisonPredicateBuilder extends AbstractColumnPredicateBuilder {

  public BooleanExpression getBooleanExpression(Predicate inPredicate) {

    final InListComparisonPredicate predicate = (InListComparisonPredicate) inPredicate;

    final Object[] values = predicate.getValues();
    // An empty list becomes a constant true (NOT IN) or false (IN) expression
    if (values.length == 0) {
      if (predicate.isNotIn()) {
        BooleanExpressionTrue trueExpression = Predicates.createBooleanExpressionTrue();
        DBColumnData column = predicate.getColumn();
        // The attached comment text reads from the column's property, its owning type's relative
        // name and its column name, so the property must be non-null here.
        trueExpression.setComment(
                "Empty Not IN List, Entity: "+
                        column.getProperty().getOwnersType().getRelativeName() +
                        ", Column: "+ InternalMethods.asIEntityPropInfoInternal(column.getProperty()).getColumnName());
        return trueExpression;
      } else {
        BooleanExpressionFalse falseExpression = Predicates.createBooleanExpressionFalse();
        DBColumnData column = predicate.getColumn();
        falseExpression.setComment(
                "Empty IN List, Entity: "+
                        column.getProperty().getOwnersType().getRelativeName() +
                        ", Column: "+ InternalMethods.asIEntityPropInfoInternal(column.getProperty()).getColumnName());
        return falseExpression;
      }
    }
    // The left operand is taken straight from the column's value expression.
    ValueExpression left = predicate.getColumn().getValueExpression();
    List<ValueExpression> inListValues = new ArrayList<ValueExpression>();
    final boolean preparedParameter = predicate.isPreparedParameter();
    IDataType dataType = predicate.getColumn().getDataType();
    // Entries keep the input order and duplicates stay separate. For example, values {1, 2} with
    // prepared parameters give two parameters, in that order.
    for (int index = 0; index < values.length; index++) {
      final Object value = values[index];
      // The data type is read once before the loop, so every value in the list uses the same
      // branch.
      if (dataType != null) {
        if (preparedParameter) {
          inListValues.add(
                  NonLiteralValues.createParameterizedValue(
                          predicate.getColumn().convertValue(value),
                          dataType));
        } else {
          inListValues.add(
                  NonLiteralValues.createSQLInlineStringValue(
                          predicate.getColumn().convertValue(value),
                          dataType));
    }
    } else {
        // With no column data type, the value skips convertValue and is rendered through toString
        // as a string literal.
        inListValues.add(LiteralValues.createStringLiteralValue(value.toString()));
      }
    }

    // The NOT IN / IN choice is the same flag that picked true or false for the empty list above.
    if (predicate.isNotIn()) {
      return Predicates.createNotInPredicate(left, inListValues.toArray(new ValueExpression[inListValues.size()]));
    } else {
      return Predicates.createInPredicate(left, inListValues.toArray(new ValueExpression[inListValues.size()]));
    }
  }
}
