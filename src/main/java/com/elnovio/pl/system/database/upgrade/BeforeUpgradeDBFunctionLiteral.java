/*
 * Emits a raw SQL fragment by appending its parts one after another, with no separators or
 * quoting, and reports an aggregate flag chosen by the caller. Column references can first be
 * swapped for alias strings through substituteColumnAliasInOracleUpdateJoin, which changes what
 * later appendSQLString calls write.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;

import java.util.Date;
import java.util.List;

final class BeforeUpgradeDBFunctionLiteral extends BeforeUpgradeDBFunctionWithExpressionList {
  /**
   * Returned by isAggregate exactly as given; nothing here derives it from the parts.
   */
  private final boolean _isAggregate;

  public BeforeUpgradeDBFunctionLiteral(boolean isAggregate, GWJdbcType jdbcType, Object... expressionParts) {
    super(jdbcType, expressionParts);
    _isAggregate = isAggregate;
  }

  @Override
  public boolean isAggregate() {
    return _isAggregate;
  }

  @Override
  public String getDisplayName() {
    return "literal";
  }

  @Override
  protected boolean acceptDate() {
    return true;
  }

  @Override
  protected boolean acceptBoolean() {
    return true;
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> bindVariablesOut, boolean useBindVariables) {
    // Parts are concatenated directly: ("1 + ", col) gives "1 + " followed by the column's SQL.
    // CharSequence and Number parts go in verbatim, Booleans and Dates go through the inherited
    // helpers, and terms render themselves. A part of any other type contributes nothing.
    for (Object expressionPart : _expressionParts) {
      if (!(expressionPart instanceof CharSequence) && !(expressionPart instanceof Number)) {
        if (expressionPart instanceof Boolean) {
          appendBoolean(stringBuilder, (Boolean) expressionPart);
        } else if (expressionPart instanceof Date) {
          appendDate(stringBuilder, (Date) expressionPart);
        } else if (expressionPart instanceof IQueryableTermRHS) {
          IQueryableTermRHS rhs = (IQueryableTermRHS) expressionPart;
          rhs.appendSQLString(stringBuilder, bindVariablesOut, useBindVariables);
        }
      } else {
        stringBuilder.append(expressionPart);
      }
    }
  }

  public void substituteColumnAliasInOracleUpdateJoin(OracleUpdateJoinColumnAliasMapper mapper) {
    // Column references are replaced by their aliases in place
    for (int i = 0; i < _expressionParts.length; i++) {
      final Object expressionPart = _expressionParts[i];

      if (expressionPart instanceof IBeforeUpgradeColumnRefInternal) {
        final String alias = mapper.mapColumnRef((IBeforeUpgradeColumnRefInternal) expressionPart);
        // The alias string replaces the reference in the stored parts, so later renders take the
        // CharSequence branch and write the alias instead of the column SQL. This class offers no
        // way to reverse the change.
        _expressionParts[i] = alias;
      }
    }
  }
}
