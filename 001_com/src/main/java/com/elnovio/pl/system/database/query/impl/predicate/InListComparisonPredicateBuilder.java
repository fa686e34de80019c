package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.predicate.InListComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

public class InListComparisonPredicateBuilder extends AbstractColumnPredicateBuilder
{

  @Override
  public SQLDataHolder getSQLText(DBQuerySupport dbSupport, Predicate inPredicate)
  {
    InListComparisonPredicate predicate = (InListComparisonPredicate) inPredicate;

    Object values[] = predicate.getValues();

    StringBuffer lhsSQL = new StringBuffer();
    predicate.getColumn().appendColumnSQL(true, lhsSQL);
    boolean preparedParameter = predicate.isPreparedParameter();

    SQLDataHolder retValue = writeInListSQL(dbSupport, values, lhsSQL, preparedParameter, predicate.getColumn(), predicate.isNotIn());
    return retValue;
  }

  /**
   * Splits the values into chunks of at most maxInListSize joined by OR (AND for NOT IN). With a limit of 3 and 7
   * values: "(col IN (a,b,c) OR col IN (d,e,f) OR col IN (g))". The outer parentheses appear only
   * when more than one chunk is written. Every value passes through column.convertValue before
   * being bound or inlined.
   */
  public static SQLDataHolder writeInListSQL(DBQuerySupport dbSupport, Object[] values, StringBuffer lhsSQL, boolean preparedParameter, DBColumnData column, boolean notIn)
  {
    final int maxInListSize = dbSupport.getMaxInListSize();
    SQLDataHolder retValue = new SQLDataHolder();
    int startPosition = 0;
    final boolean multipleLists = values.length > maxInListSize;
    int endPosition = multipleLists ? maxInListSize : values.length;
    boolean first = true;
    StringBuffer sb = new StringBuffer();

    //don't generate an empty IN clause...we'll just make up a "false" restriction ("true" for NOT IN)
    if (values.length == 0)
    {
      // The SQL comment text ends in a newline so anything appended after it is not commented out.
      sb.append(notIn ? "1 = 1" : "1 = 0")
        .append(" -- Empty IN List, Entity: ")
        .append(column.getProperty().getOwnersType().getRelativeName())
        .append(", Column: ")
        .append(column.getProperty().getColumnName())
        .append("\n");
    }
    else
    {
      if (multipleLists)
      {
        sb.append("(");
      }

      while (startPosition < values.length)
      {
        if (!first)
        {
          sb.append(notIn ? ") AND " : ") OR ");
        }
        else
        {
          first = false;
        }
        sb.append(lhsSQL);
        if (notIn)
        {
          sb.append(" NOT");
        }
        sb.append(" IN (");
        for (int index = startPosition; index < endPosition; index++)
        {
          if (index > startPosition)
          {
            sb.append(',');
          }
          if ((dbSupport.getParameterSupportControlValue() == 1) ||
              (preparedParameter && (dbSupport.getParameterSupportControlValue() == 2)))
          {
            sb.append('?');
            retValue.addValue(column.convertValue(values[index]), column.getDataType());
          }
          else
          {
            sb.append(dbSupport.getSQLInlineString(column.convertValue(values[index]), column.getDataType()));
          }
        }
        // Each chunk's closing parenthesis is written by the next chunk's ") OR " / ") AND " or by the final
        // ")" below.
        startPosition += maxInListSize;
        endPosition += maxInListSize;
        if (endPosition > values.length)
        {
          endPosition = values.length;
        }
      }

      sb.append(")");
      if (multipleLists)
      {
        sb.append(")");
      }
    }

    retValue.setSqlText(sb);
    return retValue;
  }

}
