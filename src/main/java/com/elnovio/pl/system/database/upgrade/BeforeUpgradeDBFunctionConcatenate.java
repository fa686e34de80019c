/*
 * Joins several parts into one SQL string expression using the database's concatenation syntax.
 * Each part is first turned into SQL text, and the texts are then folded left to right through
 * getConcatenationSQL.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.List;

final class BeforeUpgradeDBFunctionConcatenate extends BeforeUpgradeDBFunctionWithExpressionList
{

  public BeforeUpgradeDBFunctionConcatenate(Object... expressionParts)
  {
    super(GWJdbcType.VARCHAR, expressionParts);
  }

  @Override
  public String getDisplayName()
  {
    return "concatenate";
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> bindVariablesOut, boolean useBindVariables)
  {
    List<String> parts = new ArrayList<String>();

    for (Object expressionPart : _expressionParts)
    {
      // Queryable terms render their own SQL and bind variables. CharSequence and Number parts
      // become VARCHAR string literals via getSQLStringValue, so the number 5 is concatenated as
      // text.
      if (!(expressionPart instanceof CharSequence) && !(expressionPart instanceof Number))
      {
        IQueryableTermRHS rhs = (IQueryableTermRHS) expressionPart;
        StringBuilder part = new StringBuilder();
        rhs.appendSQLString(part, bindVariablesOut, useBindVariables);
        parts.add(part.toString());
      } else
      {
        String expr = expressionPart.toString();
        parts.add(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(expr, GWJdbcType.VARCHAR));
      }
    }

    // A single part is emitted alone with no concatenation call.
    if (parts.size() == 1)
    {
      stringBuilder.append(parts.get(0));
    } else
    {
      String expressionString = null;

      // Folding nests left to right: parts a, b, c become concat(concat(a, b), c), in whatever
      // form getConcatenationSQL returns.
      for (String part : parts)
      {
        if (expressionString == null)
        {
          expressionString = part;
        } else
        {
          expressionString = DatabaseDependencies.getDatabase().getDBSupport().getConcatenationSQL(expressionString, part);
        }
      }
      stringBuilder.append(expressionString);
    }
  }
}
