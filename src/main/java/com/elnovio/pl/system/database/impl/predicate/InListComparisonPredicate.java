package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;

import java.util.Arrays;

/**
 * The column's value is (or, with notIn, is not) one of a list of values. An empty list matches
 * no row (every row with notIn).
 */
public class InListComparisonPredicate
  extends AbstractColumnPredicate
{
  private Object[] _values;
  private boolean _notIn;

  public InListComparisonPredicate(DBColumnData column, Object[] values, boolean notIn)
  {
    // The values are not prepared parameters unless the column is character based.
    super(column, false);
    _values = values;
    _notIn = notIn;
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof InListComparisonPredicate))
    {
      return false;
    }
    if (!super.equals(o))
    {
      return false;
    }

    final InListComparisonPredicate inListComparisonPredicate = (InListComparisonPredicate) o;

    if (_notIn != inListComparisonPredicate._notIn)
    {
      return false;
    }
    if (!Arrays.equals(_values, inListComparisonPredicate._values))
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    result = super.hashCode();
    result = 29 * result + (_notIn ? 1 : 0);
    result = 29 * result + Arrays.hashCode(_values);
    return result;
  }

  public Object[] getValues()
  {
    return _values;
  }

  public boolean isNotIn()
  {
    return _notIn;
  }
}
