/*
 * Configuration that references a widget by its id. It carries an optional lazily resolved value
 * type, which is reported as the iterator value type, and a comma-separated flags string.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.schema.current.HasIterator;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.apache.commons.lang.StringUtils;

public class ReferencedWidgetElementConfig extends PCFElementConfig implements HasIterator
{
  private String _widget;
  private String _flags;
  private transient LinkedHashSet<String> _flagsList;
  private LazyType _valueType;

  public ReferencedWidgetElementConfig()
  {
  }

  public String getName()
  {
    return _widget;
  }

  public LazyType getTypeReference()
  {
    return _valueType;
  }

  @Override
  public IType getIteratorValueType()
  {
    return _valueType == null ? null : _valueType.get();
  }

  @Override
  public void afterDeserialize()
  {
    super.afterDeserialize();
    // After deserialization the flags string becomes an ordered set. Spaces are stripped, then the
    // string is split on commas with empty tokens dropped, so " a, b,,a" becomes {a, b}.
    if( _flags != null )
    {
      _flagsList = new LinkedHashSet<>();
      _flagsList.addAll( Arrays.asList( StringUtils.split( _flags.replaceAll( " ", "" ), "," ) ) );
    }
  }
}
