/*
 * Turns a like predicate into an SQL LIKE on its column. When ignoring case on a column that is
 * not a linguistic denorm column, the left side is wrapped in the search-denorm function. The
 * pattern is built from the predicate's value with its ignore-case and contains-search flags. It
 * is then inlined as VARCHAR or sent as a parameter typed by the column.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.commons.entity.type2.LinguisticDenormUtil;
import com.elnovio.pl.system.database.impl.predicate.LikePredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.LikeClauseStringValue;
import com.elnovio.pl.system.database.sql.LikeClauseValue;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.NonLiteralValues;
import com.elnovio.pl.system.database.sql.builder.Predicates;

import gw.datatype.GWJdbcType;

public class LikePredicateBuilder extends AbstractColumnPredicateBuilder {

  /**
   * Holds a single backslash; the Java literal needs the doubled form.
   */
  public static final String ESCAPE_CHAR = "\\";

  public BooleanExpression getBooleanExpression(Predicate inPredicate) {

    final LikePredicate predicate = (LikePredicate) inPredicate;

    ValueExpression leftValue = getLeft(predicate);
    
    // case-insensitive search when requested and the column is not already denormalized
    if (predicate.isIgnoreCase() && !LinguisticDenormUtil.isLinguisticDenorm(predicate.getColumn().getProperty())) {
      leftValue = NonLiteralValues.createSearchDenormFunction(leftValue);
    }

    // The pattern object is built once from the raw value; both the inline and parameter forms
    // wrap the same object.
    LikeClauseStringValue likeClauseStringValue =
        NonLiteralValues.createLikeClauseStringValue(
            predicate.getValue(),
            predicate.isIgnoreCase(),
            predicate.isContainsSearch());

    LikeClauseValue rightValue;
    // Constant values are always inlined, even with prepared parameters on. Only a non-constant
    // value under prepared parameters becomes a bind parameter.
    if (predicate.isConstantValue() || !predicate.isPreparedParameter()) {
      rightValue = NonLiteralValues.createSQLLikeClauseStringValue(likeClauseStringValue, GWJdbcType.VARCHAR);
    } else {
      rightValue =
                NonLiteralValues.createParameterizedLikeClauseValue(
                    predicate.getColumn().getDataType(), likeClauseStringValue);
    }
    return Predicates.createLikePredicate(leftValue, rightValue);
  }
}
