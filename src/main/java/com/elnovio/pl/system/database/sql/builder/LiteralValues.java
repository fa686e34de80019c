/*
 * Static factories for the literal value nodes of the SQL builder. Each method wraps its arguments
 * in the matching impl class, and only createFunctionLiteralValue chooses between two classes.
 */
package com.elnovio.pl.system.database.sql.builder;

import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.sql.FunctionLiteralValue;
import com.elnovio.pl.system.database.sql.IntegerLiteralValue;
import com.elnovio.pl.system.database.sql.SQLLiteralValue;
import com.elnovio.pl.system.database.sql.StringLiteralValue;
import com.elnovio.pl.system.database.sql.impl.FunctionLiteralValueImpl;
import com.elnovio.pl.system.database.sql.impl.IntegerLiteralValueImpl;
import com.elnovio.pl.system.database.sql.impl.ParameterizedFunctionLiteralValueImpl;
import com.elnovio.pl.system.database.sql.impl.SQLLiteralValueImpl;
import com.elnovio.pl.system.database.sql.impl.StringLiteralValueImpl;

import gw.datatype.IDataType;

import java.util.List;

/**
 * Builds values written into the SQL text itself.
 */
public final class LiteralValues {

  /**
   * No instances; the class holds only static factories.
   */
  private LiteralValues() {
  }

  /**
   * A function expression; its "?" markers take the given values as parameters, if any.
   */
  public static FunctionLiteralValue createFunctionLiteralValue(String expression, List<ADTValuePair> valuePairs) {
    // A null list and an empty list give the same result, the plain FunctionLiteralValueImpl. For
    // example, createFunctionLiteralValue("UPPER(x)", null) never yields the parameterized form.
    if (valuePairs == null || valuePairs.isEmpty()) {
      return new FunctionLiteralValueImpl(expression);
    }
    return new ParameterizedFunctionLiteralValueImpl(expression, valuePairs);
  }

  public static IntegerLiteralValue createIntegerLiteralValue(Integer value) {
    return new IntegerLiteralValueImpl(value);
  }

  /**
   * The value and its data type are passed through unchanged. How they are rendered into the SQL
   * text is up to SQLLiteralValueImpl.
   */
  public static SQLLiteralValue createSQLLiteralValue(Object value, IDataType dataType) {
    return new SQLLiteralValueImpl(value, dataType);
  }

  public static StringLiteralValue createStringLiteralValue(String value) {
    return new StringLiteralValueImpl(value);
  }
}
