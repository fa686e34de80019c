package gw.datatype.impl;

import gw.lang.reflect.IPropertyInfo;

/**
 * String constraints with one fixed maximum length; a null length means no limit.
 */
public class StringConstraintsHandler extends StringConstraintsHandlerBase
{
  private final Integer _length;

  public StringConstraintsHandler( Integer length )
  {
    _length = length;
  }

  public Integer getLength( Object ctx, IPropertyInfo property )
  {
    return _length;
  }
}
