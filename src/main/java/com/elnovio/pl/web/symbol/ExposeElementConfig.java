/*
 * Configuration that exposes a widget under a name, with an optional lazily resolved value type
 * that also serves as its iterator value type. The name is derived from the widget string on first
 * use and then cached. A referenced id yields the second part parsed from it, and any other string
 * is used as is. matches compares against that derived name, not the raw widget string.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.schema.current.HasIterator;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

public class ExposeElementConfig extends PCFElementConfig implements HasIterator
{
  private String _widget;
  private String _name;
  private boolean _applicable;
  private LazyType _valueType;
  private String _flags;

  public String getWidget()
  {
    return _widget;
  }

  public IType getValueType()
  {
    return _valueType == null ? null : _valueType.get();
  }

  public boolean isApplicable()
  {
    return _applicable;
  }

  public String getName()
  {
    if( _name == null )
    {
      _name = getName( _widget );
    }

    return _name;
  }

  public static String getName( String widget )
  {
    if( PCFIteratorConfigUtil.isRefedId( widget ) )
    {
      return PCFIteratorConfigUtil.parseRefId( widget )[1];
    }
    return widget;
  }

  public boolean isInline()
  {
    // A widget string with no dot counts as inline.
    return _widget.indexOf( "." ) == -1;
  }

  public boolean matches( String widget )
  {
    return getName().equals( widget );
  }

  @Override
  public IType getIteratorValueType()
  {
    return getValueType();
  }
}
