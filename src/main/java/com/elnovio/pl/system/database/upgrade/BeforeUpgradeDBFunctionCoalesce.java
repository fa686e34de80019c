/*
 * Renders SQL COALESCE over a list of parts, which may be raw text, numbers, Booleans, Dates or
 * queryable terms. appendSQLString writes a lone part without the COALESCE wrapper. With more
 * parts it comma-separates them inside COALESCE(...), and handleExpressionPart renders each one.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;

import java.util.Date;
import java.util.List;

final class BeforeUpgradeDBFunctionCoalesce extends BeforeUpgradeDBFunctionWithExpressionList {

  private static final String COALESCE_DB_FUNCTION = "COALESCE";

  public BeforeUpgradeDBFunctionCoalesce(GWJdbcType jdbcType, Object... expressionParts) {
    super(jdbcType, expressionParts);
  }

  @Override
  public String getDisplayName() {
    return "coalesce";
  }

  /**
   * Reports Boolean and Date parts as acceptable; handleExpressionPart renders them with the
   * inherited appendBoolean and appendDate.
   */
  @Override
  protected boolean acceptBoolean() {
    return true;
  }

  @Override
  protected boolean acceptDate() {
    return true;
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> bindVariablesOut, boolean useBindVariables) {
    // A single part needs no fallback, so it is written bare. For example, parts (col, 0) give
    // COALESCE(<col>, 0), but (col) alone gives just <col>.
    if (_expressionParts.length == 1) {
      Object expressionPart = _expressionParts[0];
      handleExpressionPart(stringBuilder, bindVariablesOut, useBindVariables, expressionPart);
    } else {
      stringBuilder.append(COALESCE_DB_FUNCTION).append("(");
      boolean first = true;

      for (Object expressionPart : _expressionParts) {
        if (first) {
          first = false;
        } else {
          stringBuilder.append(", ");
        }

        handleExpressionPart(stringBuilder, bindVariablesOut, useBindVariables, expressionPart);
      }

      stringBuilder.append(")");
    }
  }

  private void handleExpressionPart(StringBuilder stringBuilder, List<ADTValuePair> bindVariablesOut, boolean useBindVariables, Object expressionPart) {
    // CharSequence and Number parts are appended verbatim with no quoting, so text parts must
    // already be valid SQL; unlike concatenation, strings are not turned into literals here.
    if (!(expressionPart instanceof CharSequence) && !(expressionPart instanceof Number)) {
      if (expressionPart instanceof Boolean) {
        appendBoolean(stringBuilder, (Boolean) expressionPart);
      } else if (expressionPart instanceof Date) {
        appendDate(stringBuilder, (Date) expressionPart);
      } else {
        // Any remaining type must be an IQueryableTermRHS, or this cast throws ClassCastException;
        // the term is rendered into a scratch builder and then copied over.
        IQueryableTermRHS rhs = (IQueryableTermRHS) expressionPart;
        StringBuilder part = new StringBuilder();
        rhs.appendSQLString(part, bindVariablesOut, useBindVariables);
        stringBuilder.append(part.toString());
      }
    } else {
      stringBuilder.append(expressionPart.toString());
    }
  }
}
