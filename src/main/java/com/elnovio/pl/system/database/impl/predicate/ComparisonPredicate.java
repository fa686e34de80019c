/*
 * Column predicate that compares a column with a value using a relational operator. It can
 * optionally fold case before comparing. The value is converted by the column when the predicate
 * is built.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.DBColumnData;

public class ComparisonPredicate
  extends AbstractColumnPredicate
{
  private Relop _relop;
  private Object _value;
  private boolean _ignoreCase;

  public ComparisonPredicate(DBColumnData column, Relop relop, Object value, boolean isPreparedParameter)
  {
    // Defaults to a case-sensitive comparison.
    this(column, relop, value, false, isPreparedParameter);
  }

  /**
   * With ignoreCase the comparison is made on the case-folded column and value.
   */
  public ComparisonPredicate(DBColumnData column, Relop relop, Object value, boolean ignoreCase, boolean isPreparedParameter)
  {
    super(column,isPreparedParameter);
    _relop = relop;
    // The value is stored after column conversion, so equals, hashCode and getValue all see the
    // converted form, not the caller's object.
    _value = column.convertValue(value);
    _ignoreCase = ignoreCase;
  }

  /**
   * Null is allowed only with the equal and not-equal operators; any other relop returns false.
   */
  boolean nullValueAllowed()
  {
    return _relop.equals(Relop.EQ_RELOP) || _relop.equals(Relop.NE_RELOP);
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof ComparisonPredicate))
    {
      return false;
    }
    if (!super.equals(o))
    {
      return false;
    }

    final ComparisonPredicate comparisonPredicate = (ComparisonPredicate) o;

    if (!_relop.equals(comparisonPredicate._relop))
    {
      return false;
    }
    if (_ignoreCase != comparisonPredicate._ignoreCase)
    {
      return false;
    }
    if (_value != null ? !_value.equals(comparisonPredicate._value) : comparisonPredicate._value != null)
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    result = super.hashCode();
    result = 29 * result + _relop.hashCode();
    // The hash leaves out the ignore-case flag. Predicates that differ only in that flag get the
    // same hash but are not equal, which still respects the equals/hashCode contract.
    result = 29 * result + (_value != null ? _value.hashCode() : 0);
    return result;
  }

  public Object getValue()
  {
    return _value;
  }

  public Relop getRelop()
  {
    return _relop;
  }

  public boolean isIgnoreCase()
  {
    return _ignoreCase;
  }
}
