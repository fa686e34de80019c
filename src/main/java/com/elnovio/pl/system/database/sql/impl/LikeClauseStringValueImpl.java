/*
 * Holds the pattern string of a LIKE comparison together with flags for case-insensitive and
 * contains-style matching. It keeps the value passed in as the original and a separate current
 * value that starts equal to it and can be replaced through setValue, so both the rewritten
 * pattern and the caller's input stay available.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.LikeClauseStringValue;

public class LikeClauseStringValueImpl extends AbstractSelectQueryItem implements LikeClauseStringValue
{
  //==========================================================================
  // members
  //==========================================================================

  private String _value;
  private String _originalValue;
  private boolean _isIgnoreCase;
  private boolean _isContainsSearch;


  //==========================================================================
  // constructors
  //==========================================================================

  public LikeClauseStringValueImpl( String value, boolean isIgnoreCase, boolean isContainsSearch )
  {
    _originalValue = value;
    // Both fields start as the same string; only _value changes afterwards.
    _value = _originalValue;
    _isIgnoreCase = isIgnoreCase;
    _isContainsSearch = isContainsSearch;
  }


  //==========================================================================
  // public methods
  //==========================================================================


  public String getValue()
  {
    return _value;
  }

  public String getOriginalValue()
  {
    return _originalValue;
  }

  public boolean isIgnoreCase()
  {
    return _isIgnoreCase;
  }

  public boolean isContainsSearch()
  {
    return _isContainsSearch;
  }

  public void setValue( String value )
  {
    // Only the current value changes; getOriginalValue still returns the constructor argument, and
    // the flags are not applied to the string here.
    _value = value;
  }


  @Override
  public String toString()
  {
    // Prints the current value, so after setValue the printed text can differ from
    // getOriginalValue.
    return _value;
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
