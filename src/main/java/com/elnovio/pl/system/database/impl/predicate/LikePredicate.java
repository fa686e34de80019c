/*
 * Column predicate for a LIKE match of a column against text. It has options for ignoring case and
 * for a contains search. It also records whether the value came from a constant function.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.exception.DBException;

public class LikePredicate
  extends AbstractColumnPredicate
{
  private String _value;
  private boolean _ignoreCase;
  private boolean _containsSearch;
  private boolean _constantValue;

  public LikePredicate(DBColumnData column, Object value, boolean ignoreCase, boolean containsSearch, boolean isPreparedParameter)
  {
    super(column,isPreparedParameter);
    // A null value fails here with a DBException, before any field is set.
    if (value == null)
    {
      throw new DBException("Null value passed to a column that does not support null");
    }
    // The value is stored as its toString text with no column conversion. Equality therefore
    // compares strings.
    // A constant function is matched by its raw value, inlined into the SQL rather than bound.
    _constantValue = value instanceof com.elnovio.commons.system.database.ConstantFunction;
    // Non-constant values are stored via toString; for example, the Integer 42 becomes "42".
    // Constant functions store the toString of their raw value instead.
    _value = (_constantValue ? ((com.elnovio.commons.system.database.ConstantFunction) value).getRawValue() : value).toString();
    _ignoreCase = ignoreCase;
    _containsSearch = containsSearch;
  }

  /**
   * On top of the column check, this compares the contains flag, the case flag and the text. The
   * constant-value flag is not compared, so a constant and a plain value with the same text are
   * equal. hashCode uses the same three fields.
   */
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof LikePredicate))
    {
      return false;
    }
    if (!super.equals(o))
    {
      return false;
    }

    final LikePredicate likePredicate = (LikePredicate) o;

    if (_containsSearch != likePredicate._containsSearch)
    {
      return false;
    }
    if (_ignoreCase != likePredicate._ignoreCase)
    {
      return false;
    }
    if (!_value.equals(likePredicate._value))
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    result = super.hashCode();
    result = 29 * result + _value.hashCode();
    result = 29 * result + (_ignoreCase ? 1 : 0);
    result = 29 * result + (_containsSearch ? 1 : 0);
    return result;
  }

  public boolean isIgnoreCase()
  {
    return _ignoreCase;
  }

  public String getValue()
  {
    return _value;
  }

  public boolean isConstantValue()
  {
    return _constantValue;
  }

  public boolean isContainsSearch()
  {
    return _containsSearch;
  }
}
