/*
 * Holds a BETWEEN condition on one column: the superclass keeps the column and the
 * prepared-parameter flag, and this class keeps the two bounds. equals and hashCode combine the
 * superclass state with both bounds, so two predicates on the same column with equal converted
 * bounds compare equal.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;

/**
 * The column lies between two values, both included.
 */
public class BetweenPredicate
  extends AbstractColumnPredicate
{
  private Object _value1;
  private Object _value2;

  public BetweenPredicate(DBColumnData column, Object value1, Object value2, boolean isPreparedParameter)
  {
    super(column, isPreparedParameter);
    // Both bounds are stored after conversion to the column's type, as for a comparison.
    _value1 = column.convertValue(value1);
    _value2 = column.convertValue(value2);
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof BetweenPredicate))
    {
      return false;
    }
    if (!super.equals(o))
    {
      return false;
    }

    final BetweenPredicate betweenPredicate = (BetweenPredicate) o;

    // This is a null-safe comparison: two null bounds match, while a null bound and a non-null
    // bound do not.
    if (_value1 != null ? !_value1.equals(betweenPredicate._value1) : betweenPredicate._value1 != null)
    {
      return false;
    }
    if (_value2 != null ? !_value2.equals(betweenPredicate._value2) : betweenPredicate._value2 != null)
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    result = super.hashCode();
    // Each field is mixed in with the multiplier 29, and a null bound adds 0, which matches how
    // equals treats nulls.
    result = 29 * result + (_value1 != null ? _value1.hashCode() : 0);
    result = 29 * result + (_value2 != null ? _value2.hashCode() : 0);
    return result;
  }

  public Object getValue1()
  {
    return _value1;
  }

  public Object getValue2()
  {
    return _value2;
  }
}
