/*
 * Static factories for value nodes that are not literals, such as LIKE patterns, bound parameters
 * and function calls. Each method hands its arguments unchanged to one impl class.
 * createParameterizedValue differs: it pairs its two arguments in an ADTValuePair first. A
 * LikeClauseStringValue built here is the input to both createParameterizedLikeClauseValue and
 * createSQLLikeClauseStringValue.
 */
package com.elnovio.pl.system.database.sql.builder;

import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.sql.LikeClauseStringValue;
import com.elnovio.pl.system.database.sql.ParameterizedLikeClauseValue;
import com.elnovio.pl.system.database.sql.ParameterizedValue;
import com.elnovio.pl.system.database.sql.QueryFunction;
import com.elnovio.pl.system.database.sql.SQLInlineStringValue;
import com.elnovio.pl.system.database.sql.SQLLikeClauseStringValue;
import com.elnovio.pl.system.database.sql.SearchDenormFunction;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.impl.LikeClauseStringValueImpl;
import com.elnovio.pl.system.database.sql.impl.ParameterizedLikeClauseValueImpl;
import com.elnovio.pl.system.database.sql.impl.ParameterizedValueImpl;
import com.elnovio.pl.system.database.sql.impl.QueryFunctionImpl;
import com.elnovio.pl.system.database.sql.impl.SQLInlineStringValueImpl;
import com.elnovio.pl.system.database.sql.impl.SQLLikeClauseStringValueImpl;
import com.elnovio.pl.system.database.sql.impl.SearchDenormFunctionImpl;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

/**
 * Builds values that are bound as statement parameters or computed by the database.
 */
public final class NonLiteralValues {

  /**
   * No instances; the class holds only static factories.
   */
  private NonLiteralValues() {
  }

  /**
   * The ignore-case and contains flags are passed through unchanged. No pattern is built here.
   */
  public static LikeClauseStringValue createLikeClauseStringValue(String value, boolean isIgnoreCase,
                                                                  boolean isContainsSearch) {
    return new LikeClauseStringValueImpl(value, isIgnoreCase, isContainsSearch);
  }

  /**
   * Wraps an existing LikeClauseStringValue together with the data type used to bind it.
   */
  public static ParameterizedLikeClauseValue createParameterizedLikeClauseValue(IDataType dataType,
                                                                                LikeClauseStringValue value) {
    return new ParameterizedLikeClauseValueImpl(dataType, value);
  }

  /**
   * The value is bound as a "?" parameter of the given data type.
   */
  public static ParameterizedValue createParameterizedValue(Object value, IDataType dataType) {
    // ADTValuePair takes the data type first and then the value, which is the reverse of this
    // method's parameter order.
    return new ParameterizedValueImpl(new ADTValuePair(dataType, value));
  }

  /**
   * The varargs array is handed over as is. A call with no expressions passes an empty array, not
   * null.
   */
  public static QueryFunction createQueryFunction(String functionName, ValueExpression... valueExpressions) {
    return new QueryFunctionImpl(functionName, valueExpressions);
  }

  public static SQLInlineStringValue createSQLInlineStringValue(Object value, IDataType dataType) {
    return new SQLInlineStringValueImpl(value, dataType);
  }

  /**
   * Takes a JDBC type, not an IDataType as the parameterized like value does.
   */
  public static SQLLikeClauseStringValue createSQLLikeClauseStringValue(LikeClauseStringValue value, GWJdbcType type) {
    return new SQLLikeClauseStringValueImpl(value, type);
  }

  /**
   * Wraps a single expression; no function name is given here.
   */
  public static SearchDenormFunction createSearchDenormFunction(ValueExpression expression) {
    return new SearchDenormFunctionImpl(expression);
  }
}
