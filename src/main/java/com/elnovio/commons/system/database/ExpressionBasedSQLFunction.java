package com.elnovio.commons.system.database;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.List;

/**
 * A SQL function that is based on a custom SQL expression (typically as a SQL function call) and is
 * applied to data sourced from one or more columns of a bean path.
 */
public interface ExpressionBasedSQLFunction extends SQLFunction {
  String getExpression();
  /**
   * Bind values that go with the expression; DistanceFunction fills them from its distance
   * predicate SQL.
   */
  List<ADTValuePair> getValues();
}
